// Stand-in for the PayPal Here SDK (com.paypal.merchant.sdk), which Maven Central does not serve.
package com.paypal.merchant.sdk.domain;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** An invoice: line items with quantities. */
public class Invoice {
    private final String id = UUID.randomUUID().toString();
    private final Map<InvoiceItem, BigDecimal> items = new LinkedHashMap<>();

    Invoice() {
    }

    public String getId() {
        return id;
    }

    public void addItem(InvoiceItem item, BigDecimal quantity) {
        items.put(item, quantity);
    }
}
