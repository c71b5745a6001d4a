// Stand-in for the PayPal Here SDK (com.paypal.merchant.sdk), which Maven Central does not serve.
package com.paypal.merchant.sdk.domain;

/** Receives the outcome of an SDK call, on the main thread. */
public interface DefaultResponseHandler<T, E> {
    void onSuccess(T result);

    void onError(E error);
}
