// Stand-in for the PayPal Here SDK (com.paypal.merchant.sdk), which Maven Central does not serve.
package com.paypal.merchant.sdk.domain;

/** A card typed in by hand. No card is charged here, so its details are not kept. */
public class ManualEntryCardData {
    ManualEntryCardData() {
    }

    public void setPostalCode(String postalCode) {
    }
}
