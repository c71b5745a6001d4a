// Stand-in for the public API of the Square Reader SDK (com.squareup.sdk.reader), which Maven Central does not serve.
package com.squareup.sdk.reader.checkout;

/** What a checkout charges and how. No checkout charges anything here, so the parameters are not kept. */
public final class CheckoutParameters {
    private CheckoutParameters() {
    }

    public static Builder newBuilder(Money amountMoney) {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {
        }

        public Builder skipReceipt(boolean skipReceipt) {
            return this;
        }

        public Builder collectSignature(boolean collectSignature) {
            return this;
        }

        public Builder additionalPaymentTypes(AdditionalPaymentType... types) {
            return this;
        }

        public Builder note(String note) {
            return this;
        }

        public CheckoutParameters build() {
            return new CheckoutParameters();
        }
    }
}
