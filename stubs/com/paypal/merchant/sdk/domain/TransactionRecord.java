// Stand-in for the PayPal Here SDK (com.paypal.merchant.sdk), which Maven Central does not serve.
package com.paypal.merchant.sdk.domain;

import java.util.Date;

/** The record of a completed payment. */
public class TransactionRecord {
    private final String transactionId;
    private final String correlationId;
    private final Date transactionDate = new Date();
    private final Invoice invoice;

    public TransactionRecord(String transactionId, String correlationId, Invoice invoice) {
        this.transactionId = transactionId;
        this.correlationId = correlationId;
        this.invoice = invoice;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public Date getTransactionDate() {
        return transactionDate;
    }

    public Invoice getInvoice() {
        return invoice;
    }
}
