// Stand-in for the public API of the Square Reader SDK (com.squareup.sdk.reader), which Maven Central does not serve.
package com.squareup.sdk.reader.checkout;

public enum CheckoutErrorCode {
    SDK_NOT_AUTHORIZED, CANCELED
}
