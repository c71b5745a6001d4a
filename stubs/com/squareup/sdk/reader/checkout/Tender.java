// Stand-in for the public API of the Square Reader SDK (com.squareup.sdk.reader), which Maven Central does not serve.
package com.squareup.sdk.reader.checkout;

/** One way a checkout was paid. */
public final class Tender {
    public enum Type {
        CARD, CASH
    }

    private final Type type;
    private final String tenderId;

    public Tender(Type type, String tenderId) {
        this.type = type;
        this.tenderId = tenderId;
    }

    public Type getType() {
        return type;
    }

    public String getTenderId() {
        return tenderId;
    }
}
