// Stand-in for the public API of the Square Reader SDK (com.squareup.sdk.reader), which Maven Central does not serve.
package com.squareup.sdk.reader.core;

/** An error: its code, a message for the user and details for the developer. */
public class ResultError<C extends Enum<C>> {
    private final C code;
    private final String message;
    private final String debugCode;
    private final String debugMessage;

    public ResultError(C code, String message, String debugCode, String debugMessage) {
        this.code = code;
        this.message = message;
        this.debugCode = debugCode;
        this.debugMessage = debugMessage;
    }

    public C getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDebugCode() {
        return debugCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
