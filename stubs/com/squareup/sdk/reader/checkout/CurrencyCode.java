// Stand-in for the public API of the Square Reader SDK (com.squareup.sdk.reader), which Maven Central does not serve.
package com.squareup.sdk.reader.checkout;

import java.util.Currency;
import java.util.Locale;

/** An ISO 4217 currency. */
public final class CurrencyCode {
    private final Currency currency;

    private CurrencyCode(Currency currency) {
        this.currency = currency;
    }

    /** The currency of the device's locale (US dollars when the locale has none). */
    public static CurrencyCode current() {
        try {
            return new CurrencyCode(Currency.getInstance(Locale.getDefault()));
        } catch (IllegalArgumentException e) {
            return new CurrencyCode(Currency.getInstance("USD"));
        }
    }

    @Override
    public String toString() {
        return currency.getCurrencyCode();
    }
}
