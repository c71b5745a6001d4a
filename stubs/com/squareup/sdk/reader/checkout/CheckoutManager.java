// Stand-in for the public API of the Square Reader SDK (com.squareup.sdk.reader), which Maven Central does not serve.
// This is a billing service stand-in with no card reader: a checkout answers CANCELED (unpaid),
// unless a test first calls setNextResultForTest.
package com.squareup.sdk.reader.checkout;

import android.app.Activity;

import com.squareup.sdk.reader.ReaderSdk;
import com.squareup.sdk.reader.core.CallbackReference;
import com.squareup.sdk.reader.core.Callbacks;
import com.squareup.sdk.reader.core.Result;
import com.squareup.sdk.reader.core.ResultError;

/** Starts checkouts; their outcome goes to the checkout callbacks. */
public class CheckoutManager {
    private static CheckoutResult nextResultForTest;

    private final Callbacks<CheckoutActivityCallback> callbacks = new Callbacks<>();

    /** For tests only: the next checkout completes with this result. */
    public static synchronized void setNextResultForTest(CheckoutResult result) {
        nextResultForTest = result;
    }

    private static synchronized CheckoutResult takeResultForTest() {
        CheckoutResult r = nextResultForTest;
        nextResultForTest = null;
        return r;
    }

    public CallbackReference addCheckoutActivityCallback(CheckoutActivityCallback callback) {
        return callbacks.add(callback);
    }

    /**
     * No screen is opened and the activity is unused: the outcome is posted at once, unlike the
     * Reader SDK, which opens its checkout screen.
     */
    public void startCheckoutActivity(Activity activity, CheckoutParameters parameters) {
        final Result<CheckoutResult, ResultError<CheckoutErrorCode>> result;
        CheckoutResult paid;
        if (!ReaderSdk.authorizationManager().getAuthorizationState().isAuthorized()) {
            result = Result.errorResult(new ResultError<>(CheckoutErrorCode.SDK_NOT_AUTHORIZED,
                    "The payment service is not authorized.", "checkout_not_authorized",
                    "startCheckoutActivity() before authorize() succeeded"));
        } else if ((paid = takeResultForTest()) != null) {
            result = Result.successResult(paid);
        } else {
            result = Result.errorResult(new ResultError<>(CheckoutErrorCode.CANCELED,
                    "Checkout canceled: no card reader is connected.", "checkout_canceled",
                    "no card reader and no payment service here"));
        }
        callbacks.post(new Callbacks.Deliver<CheckoutActivityCallback>() {
            @Override
            public void to(CheckoutActivityCallback callback) {
                callback.onResult(result);
            }
        });
    }
}
