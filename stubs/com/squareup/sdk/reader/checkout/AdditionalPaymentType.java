// Stand-in for the public API of the Square Reader SDK (com.squareup.sdk.reader), which Maven Central does not serve.
package com.squareup.sdk.reader.checkout;

/** Payment types offered besides a card read by a reader. */
public enum AdditionalPaymentType {
    MANUAL_CARD_ENTRY, CASH
}
