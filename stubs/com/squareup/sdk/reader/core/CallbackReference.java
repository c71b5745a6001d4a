// Stand-in for the public API of the Square Reader SDK (com.squareup.sdk.reader), which Maven Central does not serve.
package com.squareup.sdk.reader.core;

/** Returned when a callback is added; clear() removes it again. */
public interface CallbackReference {
    void clear();
}
