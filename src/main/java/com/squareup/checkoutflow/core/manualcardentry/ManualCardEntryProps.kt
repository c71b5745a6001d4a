/*
 * Inputs for manual card entry: the amount due, the country code and three on/off flags as given.
 */
package com.squareup.checkoutflow.core.manualcardentry

import com.squareup.CountryCode
import com.squareup.protos.common.Money

data class ManualCardEntryProps(
  val amountDue: Money,
  val countryCode: CountryCode,
  val cnpEnabled: Boolean,
  val smartReaderConnected: Boolean,
  val nfcConnected: Boolean
)
