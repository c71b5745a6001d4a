/*
 * Exposes a refund's string status as a RefundState on the message and its builder, and derives
 * its expiry instant from the creation timestamp and deadline duration.
 */
package com.squareup.server.terminal.refunds

import com.squareup.protos.connect.v2.TerminalRefund
import com.squareup.util.Times
import java.text.ParseException
import org.threeten.bp.DateTimeUtils
import org.threeten.bp.Duration
import org.threeten.bp.Instant

/**
 * A null status maps to null; a status that is not a RefundState constant name makes valueOf
 * throw.
 */
val TerminalRefund.state: RefundState? get() = status?.let(RefundState::valueOf)

var TerminalRefund.Builder.state: RefundState?
  get() = status?.let(RefundState::valueOf)
  set(value) {
    status = value?.name
  }

/** When the refund will time out: its creation time plus its deadline duration. */
val TerminalRefund.expires_at: Instant
  @Throws(ParseException::class)
  get() {
    val created = DateTimeUtils.toInstant(Times.parseIso8601Date(created_at))
    val timeout = Duration.parse(deadline_duration)
    return created.plusMillis(timeout.toMillis())
  }
