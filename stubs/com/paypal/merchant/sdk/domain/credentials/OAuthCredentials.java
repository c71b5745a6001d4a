// Stand-in for the PayPal Here SDK (com.paypal.merchant.sdk), which Maven Central does not serve.
package com.paypal.merchant.sdk.domain.credentials;

/** An OAuth access token (from the app's server). The refresh details are not used here. */
public class OAuthCredentials {
    private final String accessToken;

    public OAuthCredentials(String accessToken, String refreshUrl, String refreshToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
