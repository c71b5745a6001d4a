// Stand-in for the public API of the Square Reader SDK (com.squareup.sdk.reader), which Maven Central does not serve.
package com.squareup.sdk.reader.authorization;

import com.squareup.sdk.reader.core.CallbackReference;
import com.squareup.sdk.reader.core.Callbacks;
import com.squareup.sdk.reader.core.Result;
import com.squareup.sdk.reader.core.ResultError;

/**
 * Authorizes the SDK with an authorization code that the app gets from its server. There is no
 * authorization server here: any non-empty code authorizes; an empty one is a usage error.
 */
public class AuthorizationManager {
    private final Callbacks<AuthorizeCallback> callbacks = new Callbacks<>();
    private volatile Location location;

    public CallbackReference addAuthorizeCallback(AuthorizeCallback callback) {
        return callbacks.add(callback);
    }

    public AuthorizationState getAuthorizationState() {
        return new AuthorizationState(location);
    }

    public void authorize(String code) {
        final Result<Location, ResultError<AuthorizeErrorCode>> result;
        if (code == null || code.trim().isEmpty()) {
            result = Result.errorResult(new ResultError<>(AuthorizeErrorCode.USAGE_ERROR,
                    "Enter an authorization code.", "authorize_empty_code", "authorize() was given no code"));
        } else {
            location = new Location();
            result = Result.successResult(location);
        }
        callbacks.post(new Callbacks.Deliver<AuthorizeCallback>() {
            @Override
            public void to(AuthorizeCallback callback) {
                callback.onResult(result);
            }
        });
    }

    /**
     * Clears the location at once and tells no callback, unlike the Reader SDK, whose deauthorize
     * reports its outcome to deauthorize callbacks.
     */
    public void deauthorize() {
        location = null;
    }
}
