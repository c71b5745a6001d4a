// Stand-in for the public API of the Square Reader SDK (com.squareup.sdk.reader), which Maven Central does not serve.
package com.squareup.sdk.reader.authorization;

/** The business location the SDK is authorized for. */
public class Location {
}
