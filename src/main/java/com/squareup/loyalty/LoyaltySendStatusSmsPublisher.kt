/*
 * Declares one call that sends loyalty status to a phone token.
 */
package com.squareup.loyalty

interface LoyaltySendStatusSmsPublisher {
  fun sendStatusTo(phoneToken: String)
}
