// Stand-in for the public API of the Square Reader SDK (com.squareup.sdk.reader), which Maven Central does not serve.
// This is a card-reader device stand-in: no reader is ever connected, so reader settings answer
// with an error.
package com.squareup.sdk.reader.hardware;

import android.content.Context;

import com.squareup.sdk.reader.ReaderSdk;
import com.squareup.sdk.reader.core.CallbackReference;
import com.squareup.sdk.reader.core.Callbacks;
import com.squareup.sdk.reader.core.Result;
import com.squareup.sdk.reader.core.ResultError;

/** Card reader settings; their outcome goes to the reader-settings callbacks. */
public class ReaderManager {
    private final Callbacks<ReaderSettingsActivityCallback> callbacks = new Callbacks<>();

    public CallbackReference addReaderSettingsActivityCallback(ReaderSettingsActivityCallback callback) {
        return callbacks.add(callback);
    }

    /**
     * No screen is opened and an authorized call always ends in NO_READER_CONNECTED, unlike the
     * Reader SDK, which opens its reader settings screen.
     */
    public void startReaderSettingsActivity(Context context) {
        final Result<Void, ResultError<ReaderSettingsErrorCode>> result;
        if (!ReaderSdk.authorizationManager().getAuthorizationState().isAuthorized()) {
            result = Result.errorResult(new ResultError<>(ReaderSettingsErrorCode.SDK_NOT_AUTHORIZED,
                    "The payment service is not authorized.", "reader_settings_not_authorized",
                    "startReaderSettingsActivity() before authorize() succeeded"));
        } else {
            result = Result.errorResult(new ResultError<>(ReaderSettingsErrorCode.NO_READER_CONNECTED,
                    "No card reader is connected.", "reader_settings_no_reader", "no card reader here"));
        }
        callbacks.post(new Callbacks.Deliver<ReaderSettingsActivityCallback>() {
            @Override
            public void to(ReaderSettingsActivityCallback callback) {
                callback.onResult(result);
            }
        });
    }
}
