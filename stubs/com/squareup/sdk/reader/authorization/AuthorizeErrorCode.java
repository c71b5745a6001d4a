// Stand-in for the public API of the Square Reader SDK (com.squareup.sdk.reader), which Maven Central does not serve.
package com.squareup.sdk.reader.authorization;

public enum AuthorizeErrorCode {
    /** The authorization code was missing. */
    USAGE_ERROR
}
