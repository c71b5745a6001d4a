/*
 * Extensions over the TerminalCheckout proto that map its string status to CheckoutState, derive
 * its expiry instant, and reduce its cancel reason to a CancelReason.
 */
package com.squareup.server.terminal.checkouts

import com.squareup.protos.connect.v2.ActionCancelReason
import com.squareup.protos.connect.v2.TerminalCheckout
import com.squareup.util.Times
import java.text.ParseException
import org.threeten.bp.DateTimeUtils
import org.threeten.bp.Duration
import org.threeten.bp.Instant

val TerminalCheckout.state: CheckoutState?
  get() {
    // A null status gives null. valueOf throws IllegalArgumentException for a name that no
    // CheckoutState has.
    return status?.let { CheckoutState.valueOf(it) }
  }

var TerminalCheckout.Builder.state: CheckoutState?
  get() {
    return status?.let { CheckoutState.valueOf(it) }
  }
  set(value) {
    // Stores the enum name, so reading it back yields the same state. Setting null clears status.
    status = value?.name
  }

@Suppress("EXPERIMENTAL_API_USAGE")
val TerminalCheckout.expires_at: Instant
  @Throws(ParseException::class)
  get() {
    // created_at plus deadline_duration, so a checkout created at 10:00:00Z with PT5M expires at
    // 10:05:00Z.
    return DateTimeUtils.toInstant(Times.parseIso8601Date(created_at))
        .plusMillis(Duration.parse(deadline_duration).toMillis())
  }

fun TerminalCheckout.toCancelReason(): CancelReason {
  return when (cancel_reason) {
    ActionCancelReason.TIMED_OUT -> CancelReason.TIMED_OUT
    // Everything else is a buyer cancellation.
    else -> CancelReason.BUYER_CANCELED
  }
}
