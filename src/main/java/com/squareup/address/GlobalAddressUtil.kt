package com.squareup.address

import com.squareup.CountryCode
import com.squareup.protos.common.countries.Country
import com.squareup.protos.common.location.GlobalAddress

/**
 * A null address yields an empty string, not null. Blank parts are dropped so no empty lines
 * appear.
 */
fun GlobalAddress?.formatMultilineAddress(countryCode: CountryCode): String = this?.run {
  addressParts(countryCode).filter { !it.isBlank() }.joinToString("\n")
}.orEmpty()

private fun GlobalAddress.addressParts(countryCode: CountryCode): List<String> {
  // The big-to-small order is used if either the address's own country or the passed country is
  // Japan.
  return if (
    country_code == Country.JP ||
    countryCode == CountryCode.JP
  ) {
    jPAddressParts()
  } else {
    defaultAddressParts()
  }
}

/**
 * Returning address parts in big to small to mimic the address format in Japan
 */
private fun GlobalAddress.jPAddressParts(): List<String> {
  return listOfNotNull(
    postal_code,
    administrative_district_level_1,
    administrative_district_level_2,
    administrative_district_level_3,
    locality,
    sublocality,
    sublocality_1,
    sublocality_2,
    sublocality_3,
    sublocality_4,
    sublocality_5,
    address_line_1,
    address_line_2,
    address_line_3,
    address_line_4,
    address_line_5,
  )
}

/**
 * Street address lines first, followed by a last line with locality, state and postal code.
 */
private fun GlobalAddress.defaultAddressParts(): List<String> {
  return listOfNotNull(
    address_line_1,
    address_line_2,
    address_line_3,
    address_line_4,
    address_line_5,
    addressLastLine(),
  )
}

/**
 * The last address line looks like:
 * <Locality>,<Space><State><Space><ZIPCode>
 * Blank parts are left out.
 */
private fun GlobalAddress.addressLastLine(): String {
  val administrativeDistrictLever1 = administrative_district_level_1 ?: ""
  val postCode = postal_code ?: ""
  // Trim removes the joining space when a side is missing. "CA" with no postal code gives "CA";
  // both missing gives "".
  val validates = "$administrativeDistrictLever1 $postCode".trim()

  // "Oakland" plus "CA 94607" gives "Oakland, CA 94607". A null or blank locality returns the
  // trimmed part alone.
  return locality?.let { city ->
    if (city.isNotBlank()) {
      if (validates.isNotBlank()) "$city, $validates" else city
    } else {
      validates
    }
  } ?: validates
}
