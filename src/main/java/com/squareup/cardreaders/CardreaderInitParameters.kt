/*
 * Holds the values passed when setting up a cardreader, as one value.
 */
package com.squareup.cardreaders

import com.squareup.cardreader.ReaderFeatureFlag

/**
 * Data class equality compares all four fields; merchantToken may be null.
 */
data class CardreaderInitParameters(
  val featureFlags: List<ReaderFeatureFlag>,
  val mcc: Int,
  val currencyCode: Int,
  val merchantToken: String?
)
