// Stand-in for the public API of the Square Reader SDK (com.squareup.sdk.reader), which Maven Central does not serve.
package com.squareup.sdk.reader;

import android.app.Application;

import com.squareup.sdk.reader.authorization.AuthorizationManager;
import com.squareup.sdk.reader.checkout.CheckoutManager;
import com.squareup.sdk.reader.hardware.ReaderManager;

/** Entry point. initialize must be called (from Application.onCreate) before any manager is used. */
public final class ReaderSdk {
    private static AuthorizationManager authorizationManager;
    private static ReaderManager readerManager;
    private static CheckoutManager checkoutManager;

    private ReaderSdk() {
    }

    public static synchronized void initialize(Application application) {
        if (authorizationManager == null) {
            authorizationManager = new AuthorizationManager();
            readerManager = new ReaderManager();
            checkoutManager = new CheckoutManager();
        }
    }

    public static synchronized AuthorizationManager authorizationManager() {
        checkInitialized();
        return authorizationManager;
    }

    public static synchronized ReaderManager readerManager() {
        checkInitialized();
        return readerManager;
    }

    public static synchronized CheckoutManager checkoutManager() {
        checkInitialized();
        return checkoutManager;
    }

    private static void checkInitialized() {
        if (authorizationManager == null) {
            throw new IllegalStateException("ReaderSdk.initialize(Application) has not been called");
        }
    }
}
