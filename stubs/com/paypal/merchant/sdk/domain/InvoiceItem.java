// Stand-in for the PayPal Here SDK (com.paypal.merchant.sdk), which Maven Central does not serve.
package com.paypal.merchant.sdk.domain;

/** A priced line item. No payment is charged here, so its code, name and price are not kept. */
public class InvoiceItem {
    InvoiceItem() {
    }
}
