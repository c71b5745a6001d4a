package com.squareup.country

import com.squareup.CountryCode

/**
 * Provides the list of supported [CountryCode]s.
 */
interface SupportedCountriesProvider {
  /**
   * Declared as a property, so implementations may compute it on each read.
   */
  val supportedCountries: Array<CountryCode>
}
