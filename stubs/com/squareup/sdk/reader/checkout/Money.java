// Stand-in for the public API of the Square Reader SDK (com.squareup.sdk.reader), which Maven Central does not serve.
package com.squareup.sdk.reader.checkout;

/** An amount in the currency's smallest unit (e.g. cents). No checkout charges it here, so it is not kept. */
public final class Money {
    public Money(long amount, CurrencyCode currencyCode) {
    }
}
