// Stand-in for the PayPal Here SDK (com.paypal.merchant.sdk), which Maven Central does not serve.
package com.paypal.merchant.sdk.domain;

/** Options for the SDK's signature screen. */
public class SDKSignatureScreenOptions {
}
