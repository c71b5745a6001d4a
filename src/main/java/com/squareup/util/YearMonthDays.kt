/*
 * Adds ordering and day-difference operators to the YearMonthDay proto, with comparison and day
 * counting delegated to ProtoDates.
 */
package com.squareup.util

import shadow.com.squareup.protos.common.time.YearMonthDay

const val DEFAULT_LEAP_YEAR = 2000

operator fun YearMonthDay.compareTo(other: YearMonthDay): Int = ProtoDates.compareYmd(this, other)

/**
 * A null receiver yields false here and in the other ordering checks, rather than throwing.
 */
infix fun YearMonthDay?.isAfter(other: YearMonthDay): Boolean = this != null && this > other

infix fun YearMonthDay?.isBefore(other: YearMonthDay): Boolean = this != null && this < other

/**
 * This uses equality, so a null receiver is never the same day as the non-null other.
 */
infix fun YearMonthDay?.isSameDayAs(other: YearMonthDay): Boolean = this == other

infix fun YearMonthDay?.isAfterOrEqual(other: YearMonthDay): Boolean = this != null && this >= other

infix fun YearMonthDay?.isBeforeOrEqual(other: YearMonthDay): Boolean = this != null && this <= other

operator fun YearMonthDay.minus(other: YearMonthDay): Long = ProtoDates.countDaysBetweenAsUTC(other, this)
