// Stand-in for the public API of the Square Reader SDK (com.squareup.sdk.reader), which Maven Central does not serve.
package com.squareup.sdk.reader.authorization;

/** Whether the SDK is authorized. */
public final class AuthorizationState {
    private final Location location;

    AuthorizationState(Location location) {
        this.location = location;
    }

    public boolean isAuthorized() {
        return location != null;
    }
}
