// Stand-in for the public API of the Square Reader SDK (com.squareup.sdk.reader), which Maven Central does not serve.
package com.squareup.sdk.reader.checkout;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

/** What a checkout charges and how. */
public final class CheckoutParameters {
    private final Money amountMoney;
    private final boolean skipReceipt;
    private final boolean collectSignature;
    private final Set<AdditionalPaymentType> additionalPaymentTypes;
    private final String note;

    private CheckoutParameters(Builder b) {
        amountMoney = b.amountMoney;
        skipReceipt = b.skipReceipt;
        collectSignature = b.collectSignature;
        additionalPaymentTypes = b.additionalPaymentTypes;
        note = b.note;
    }

    public static Builder newBuilder(Money amountMoney) {
        return new Builder(amountMoney);
    }

    public static final class Builder {
        private final Money amountMoney;
        private boolean skipReceipt;
        private boolean collectSignature;
        private Set<AdditionalPaymentType> additionalPaymentTypes = EnumSet.noneOf(AdditionalPaymentType.class);
        private String note;

        private Builder(Money amountMoney) {
            this.amountMoney = amountMoney;
        }

        public Builder skipReceipt(boolean skipReceipt) {
            this.skipReceipt = skipReceipt;
            return this;
        }

        public Builder collectSignature(boolean collectSignature) {
            this.collectSignature = collectSignature;
            return this;
        }

        public Builder additionalPaymentTypes(AdditionalPaymentType... types) {
            additionalPaymentTypes = EnumSet.noneOf(AdditionalPaymentType.class);
            additionalPaymentTypes.addAll(Arrays.asList(types));
            return this;
        }

        public Builder note(String note) {
            this.note = note;
            return this;
        }

        public CheckoutParameters build() {
            return new CheckoutParameters(this);
        }
    }
}
