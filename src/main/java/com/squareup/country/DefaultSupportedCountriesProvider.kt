/*
 * Supplies supported country codes from CountryResources, ordered by name with payment countries
 * first.
 */
package com.squareup.country

import android.content.res.Resources
import com.squareup.CountryCode
import com.squareup.address.CountryResources
import javax.inject.Inject

internal class DefaultSupportedCountriesProvider @Inject constructor(
  private val resources: Resources
) : SupportedCountriesProvider {
  /**
   * The getter recomputes the array on each read; nothing is cached.
   */
  override val supportedCountries: Array<CountryCode>
    get() = CountryResources.countryCodesOrderedByNameWithPaymentFirst(resources)
}
