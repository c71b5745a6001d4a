// Stand-in for the PayPal Here SDK (com.paypal.merchant.sdk), which Maven Central does not serve.
package com.paypal.merchant.sdk.domain;

import java.math.BigDecimal;

/** A priced line item. */
public class InvoiceItem {
    final String code;
    final String name;
    final BigDecimal price;

    InvoiceItem(String code, String name, BigDecimal price) {
        this.code = code;
        this.name = name;
        this.price = price;
    }
}
