/*
 * Each extension converts a major-unit amount to a Money in minor units by multiplying by 100 and
 * rounding to the nearest long, so 0.125.USD has amount 13 and 5.USD has 500.
 */
@file:JvmName("Moneys")

package com.squareup.util

import com.squareup.protos.connect.v2.common.Currency
import com.squareup.protos.connect.v2.common.Money
import kotlin.math.roundToLong

val Double.USD: Money get() = Money.Builder().amount((this * 100).roundToLong()).currency(Currency.USD).build()
val Double.CAD: Money get() = Money.Builder().amount((this * 100).roundToLong()).currency(Currency.CAD).build()
val Long.USD: Money get() = Money.Builder().amount((toDouble() * 100).roundToLong()).currency(Currency.USD).build()
val Int.USD: Money get() = Money.Builder().amount((toDouble() * 100).roundToLong()).currency(Currency.USD).build()
