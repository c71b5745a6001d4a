// Stand-in for the public API of the Square Reader SDK (com.squareup.sdk.reader), which Maven Central does not serve.
package com.squareup.sdk.reader.checkout;

import com.squareup.sdk.reader.core.Result;
import com.squareup.sdk.reader.core.ResultError;

/** Told the outcome of CheckoutManager.startCheckoutActivity, on the main thread. */
public interface CheckoutActivityCallback {
    void onResult(Result<CheckoutResult, ResultError<CheckoutErrorCode>> result);
}
