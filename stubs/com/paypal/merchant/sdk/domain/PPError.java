// Stand-in for the PayPal Here SDK (com.paypal.merchant.sdk), which Maven Central does not serve.
package com.paypal.merchant.sdk.domain;

/** An SDK error: its code and messages. */
public class PPError<E> {
    private final E errorCode;
    private final String detailedMessage;
    private final String detailErrorCode;
    private final String developerErrorMessage;

    public PPError(E errorCode, String detailedMessage, String detailErrorCode, String developerErrorMessage) {
        this.errorCode = errorCode;
        this.detailedMessage = detailedMessage;
        this.detailErrorCode = detailErrorCode;
        this.developerErrorMessage = developerErrorMessage;
    }

    public E getErrorCode() {
        return errorCode;
    }

    public String getDetailedMessage() {
        return detailedMessage;
    }

    public String getDetailErrorCode() {
        return detailErrorCode;
    }

    public String getDeveloperErrorMessage() {
        return developerErrorMessage;
    }
}
