// Stand-in for the PayPal Here SDK (com.paypal.merchant.sdk), which Maven Central does not serve.
package com.paypal.merchant.sdk.domain;

import java.util.Date;

/** The record of a completed payment. (No payment succeeds here, so none is ever made.) */
public interface TransactionRecord {
    String getTransactionId();

    String getCorrelationId();

    Date getTransactionDate();

    Invoice getInvoice();
}
