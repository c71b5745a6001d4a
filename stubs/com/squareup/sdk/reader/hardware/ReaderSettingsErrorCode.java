// Stand-in for the public API of the Square Reader SDK (com.squareup.sdk.reader), which Maven Central does not serve.
package com.squareup.sdk.reader.hardware;

public enum ReaderSettingsErrorCode {
    SDK_NOT_AUTHORIZED, NO_READER_CONNECTED
}
