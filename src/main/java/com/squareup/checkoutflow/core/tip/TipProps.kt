/*
 * Gathers the amount due, auto-gratuity, tip options, custom tip limit, buyer locale and country
 * into one immutable value that can be parceled.
 */
package com.squareup.checkoutflow.core.tip

import android.os.Parcelable
import com.squareup.CountryCode
import com.squareup.checkoutflow.datamodels.PaymentTypeInfo
import com.squareup.protos.common.Money
import com.squareup.protos.common.tipping.TipOption
import java.util.Locale
import kotlinx.android.parcel.Parcelize

@Parcelize
data class TipProps(
  val amountDue: Money,
  val autoGratuity: PaymentTypeInfo.PaymentInfo.AutoGratuity,
  val isUsingCustomAmounts: Boolean,
  val showLanguageSelection: Boolean,
  val buyerLocale: Locale,
  val tipOptions: List<TipOption>,
  val customTipMaxMoney: Money,
  val countryCode: CountryCode,
) : Parcelable
