/*
 * Property shortcuts that hand the sign and zero checks on Money to MoneyMath.
 */
package com.squareup.money

import com.squareup.protos.common.Money

val Money.isPositive: Boolean
  get() = MoneyMath.isPositive(this)

val Money.isZero: Boolean
  get() = MoneyMath.isZero(this)
