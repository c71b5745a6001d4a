// Stand-in for the public API of the Square Reader SDK (com.squareup.sdk.reader), which Maven Central does not serve.
package com.squareup.sdk.reader.hardware;

import com.squareup.sdk.reader.core.Result;
import com.squareup.sdk.reader.core.ResultError;

/** Told the outcome of ReaderManager.startReaderSettingsActivity, on the main thread. */
public interface ReaderSettingsActivityCallback {
    void onResult(Result<Void, ResultError<ReaderSettingsErrorCode>> result);
}
