/*
 * Epoch milliseconds of a ZonedDateTime, dropping sub-millisecond precision.
 */
package com.squareup.utilities.threeten

import org.threeten.bp.ZonedDateTime

inline fun ZonedDateTime.toEpochMilli() = toInstant().toEpochMilli()
