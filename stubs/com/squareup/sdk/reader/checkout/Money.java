// Stand-in for the public API of the Square Reader SDK (com.squareup.sdk.reader), which Maven Central does not serve.
package com.squareup.sdk.reader.checkout;

/** An amount in the currency's smallest unit (e.g. cents). */
public final class Money {
    private final long amount;
    private final CurrencyCode currencyCode;

    public Money(long amount, CurrencyCode currencyCode) {
        this.amount = amount;
        this.currencyCode = currencyCode;
    }
}
