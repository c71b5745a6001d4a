/*
 * Converts between the app's Address and the proto GlobalAddress, flattens addresses into display
 * strings, and formats loyalty expiring-points dates and expiration policies as localized text
 * through Res. Countries are matched by enum name in both directions.
 */
@file:JvmName("RolodexProtoHelper")

package com.squareup.crm.util

import com.squareup.CountryCode
import com.squareup.address.Address
import com.squareup.protos.client.loyalty.GetExpiringPointsStatusResponse
import com.squareup.protos.common.countries.Country
import com.squareup.protos.common.location.GlobalAddress
import com.squareup.sdk.reader.api.R
import com.squareup.server.account.status.CalendarPeriod.CalendarUnit
import com.squareup.server.account.status.ExpirationPolicy
import com.squareup.util.Res
import com.squareup.util.Times
import java.text.DateFormat

/**
 * Country.valueOf throws IllegalArgumentException when no Country constant has the same name as
 * the CountryCode.
 */
fun Address.toGlobalAddress(): GlobalAddress = GlobalAddress.Builder()
    .address_line_1(street)
    .address_line_2(apartment)
    .locality(city)
    .administrative_district_level_1(state)
    .postal_code(postalCode)
    .country_code(country?.let { Country.valueOf(it.name) })
    .build()

fun GlobalAddress.toAddress(): Address {
  // Country.ZZ is treated like a missing country and gives a null countryCode. Other names go
  // through parseCountryCode.
  val countryCode =
    country_code?.takeIf { it != Country.ZZ }?.let { CountryCode.parseCountryCode(it.name) }
  return Address(
      address_line_1,
      address_line_2,
      locality,
      administrative_district_level_1,
      postal_code,
      countryCode
  )
}

fun Address.formatSingleLine(): String {
  // The apartment is kept only when the street is not blank. For example, street "1 Main",
  // apartment "2", city "X" and a blank state give "1 Main, 2, X".
  val addressLines = listOfNotNull(street, apartment.takeIf { street.isNotBlank() }, city, state)
  return addressLines.filter { it.isNotBlank() }.joinToString()
}

/**
 * A null receiver gives an empty list, because both joined lines are empty and postal_code is
 * null.
 */
fun GlobalAddress?.toList(): List<String> {
  var line1 = listOfNotNull(this?.address_line_1, this?.address_line_2).filter { it.isNotBlank() }.joinToString()
  var line2 = listOfNotNull(this?.locality, this?.administrative_district_level_1).filter { it.isNotBlank() }.joinToString()
  return listOfNotNull(line1, line2, this?.postal_code).filter { it.isNotBlank() }
}

fun GetExpiringPointsStatusResponse.ExpiringPointsDeadline.formatDate(
  dateFormat: DateFormat
): String {
  // month_of_year is lowered by one before it is passed to Times.asDate. For example, month 3 is
  // passed as 2.
  val expirationDate = Times.asDate(expires_at.year, expires_at.month_of_year - 1, expires_at.day_of_month)
  return dateFormat.format(expirationDate)
}

fun ExpirationPolicy.formatExpirationPolicy(pointsTerm: String, res: Res): String {
  // With no expiration period, the result is an empty string instead of a phrase with gaps.
  if (expiration_period == null) return ""
  return res.phrase(R.string.expiration_policy)
      .put("points_terminology", pointsTerm)
      .put("expiration_period", expiration_period.period?.toString())
      .put("expiration_unit", expiration_period.unit?.getExpirationPeriodUnitString(res))
      .format()
      .toString()
}

/**
 * Any unit other than these four maps to an empty string.
 */
private fun CalendarUnit.getExpirationPeriodUnitString(res: Res): String {
  return when (this) {
    CalendarUnit.MONTHS -> res.getString(R.string.date_unit_months)
    CalendarUnit.DAYS -> res.getString(R.string.date_unit_days)
    CalendarUnit.YEARS -> res.getString(R.string.date_unit_years)
    CalendarUnit.WEEKS -> res.getString(R.string.date_unit_weeks)
    else -> ""
  }
}
