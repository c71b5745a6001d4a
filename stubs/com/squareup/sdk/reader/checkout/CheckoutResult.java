// Stand-in for the public API of the Square Reader SDK (com.squareup.sdk.reader), which Maven Central does not serve.
package com.squareup.sdk.reader.checkout;

import java.util.Date;
import java.util.Set;

/** A completed checkout. */
public final class CheckoutResult {
    private final String transactionId;
    private final Date createdAt;
    private final Set<Tender> tenders;

    public CheckoutResult(String transactionId, Date createdAt, Set<Tender> tenders) {
        this.transactionId = transactionId;
        this.createdAt = createdAt;
        this.tenders = tenders;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Set<Tender> getTenders() {
        return tenders;
    }
}
