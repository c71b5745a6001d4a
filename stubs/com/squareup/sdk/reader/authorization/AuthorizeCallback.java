// Stand-in for the public API of the Square Reader SDK (com.squareup.sdk.reader), which Maven Central does not serve.
package com.squareup.sdk.reader.authorization;

import com.squareup.sdk.reader.core.Result;
import com.squareup.sdk.reader.core.ResultError;

/** Told the outcome of AuthorizationManager.authorize, on the main thread. */
public interface AuthorizeCallback {
    void onResult(Result<Location, ResultError<AuthorizeErrorCode>> result);
}
