// Stand-in for the PayPal Here SDK (com.paypal.merchant.sdk), which Maven Central does not serve.
package com.paypal.merchant.sdk.domain;

import java.math.BigDecimal;
import java.util.UUID;

/** An invoice: line items with quantities. No payment is charged here, so the items are not kept. */
public class Invoice {
    private final String id = UUID.randomUUID().toString();

    Invoice() {
    }

    public String getId() {
        return id;
    }

    public void addItem(InvoiceItem item, BigDecimal quantity) {
    }
}
