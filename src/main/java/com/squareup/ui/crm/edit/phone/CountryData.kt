package com.squareup.ui.crm.edit.phone

/**
 * The name of a country, paired with its phone calling code.
 */
data class CountryData(
  val name: String,
  val phoneCountryCode: Int
)
