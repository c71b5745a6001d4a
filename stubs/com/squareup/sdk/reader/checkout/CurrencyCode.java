// Stand-in for the public API of the Square Reader SDK (com.squareup.sdk.reader), which Maven Central does not serve.
package com.squareup.sdk.reader.checkout;

/** An ISO 4217 currency. No checkout charges anything here, so the currency is not looked up. */
public final class CurrencyCode {
    private CurrencyCode() {
    }

    /** The currency of the device's locale. */
    public static CurrencyCode current() {
        return new CurrencyCode();
    }
}
