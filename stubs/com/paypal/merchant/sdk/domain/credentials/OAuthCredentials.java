// Stand-in for the PayPal Here SDK (com.paypal.merchant.sdk), which Maven Central does not serve.
package com.paypal.merchant.sdk.domain.credentials;

/** An OAuth access token (from the app's server) with optional refresh details. */
public class OAuthCredentials {
    private final String accessToken;
    private final String refreshUrl;
    private final String refreshToken;

    public OAuthCredentials(String accessToken, String refreshUrl, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshUrl = refreshUrl;
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
