// Stand-in for the PayPal Here SDK (com.paypal.merchant.sdk), which Maven Central does not serve.
package com.paypal.merchant.sdk.domain;

/** A choice offered by a chip-and-PIN reader during a payment. */
public class ChipAndPinDecisionEvent {
}
