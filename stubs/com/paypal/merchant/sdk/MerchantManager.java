// Stand-in for the PayPal Here SDK (com.paypal.merchant.sdk), which Maven Central does not serve.
package com.paypal.merchant.sdk;

import com.paypal.merchant.sdk.domain.Merchant;

/** Holds the merchant that PayPalHereSDK.setCredentials signed in. */
public class MerchantManager {
    public enum MerchantErrors {
        InvalidCredentials
    }

    private Merchant activeMerchant;

    MerchantManager() {
    }

    /** The signed-in merchant, or null before setCredentials succeeded. */
    public Merchant getActiveMerchant() {
        return activeMerchant;
    }

    void setActiveMerchant(Merchant merchant) {
        activeMerchant = merchant;
    }
}
