// Stand-in for the PayPal Here SDK (com.paypal.merchant.sdk), which Maven Central does not serve.
package com.paypal.merchant.sdk.domain;

import java.math.BigDecimal;

/** Creates the SDK's domain objects. */
public final class DomainFactory {
    private DomainFactory() {
    }

    public static Invoice newEmptyInvoice() {
        return new Invoice();
    }

    public static InvoiceItem newInvoiceItem(String code, String name, BigDecimal price) {
        return new InvoiceItem();
    }

    public static ManualEntryCardData newManualEntryCardData(String cardNumber, String expirationMMYY, String cvv,
                                                             String postalCode) {
        return new ManualEntryCardData();
    }
}
