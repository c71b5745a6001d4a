// Stand-in for the PayPal Here SDK (com.paypal.merchant.sdk), which Maven Central does not serve.
package com.paypal.merchant.sdk.domain;

/** The merchant account the credentials belong to. */
public class Merchant {
}
