// Stand-in for the PayPal Here SDK (com.paypal.merchant.sdk), which Maven Central does not serve.
package com.paypal.merchant.sdk.domain;

/** A card typed in by hand. */
public class ManualEntryCardData {
    private final String cardNumber;
    private final String expirationMMYY;
    private final String cvv;
    private String postalCode;

    ManualEntryCardData(String cardNumber, String expirationMMYY, String cvv, String postalCode) {
        this.cardNumber = cardNumber;
        this.expirationMMYY = expirationMMYY;
        this.cvv = cvv;
        this.postalCode = postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }
}
