// Stand-in for the PayPal Here SDK (com.paypal.merchant.sdk), which Maven Central does not serve.
package com.paypal.merchant.sdk.domain;

/** A card read by a card reader (its data stays encrypted). */
public class SecureCreditCard {
}
