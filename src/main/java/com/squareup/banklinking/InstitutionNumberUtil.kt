package com.squareup.banklinking

import com.squareup.CountryCode
import com.squareup.util.Strings

/**
 * Utility class for fields associated with institution numbers.
 */
object InstitutionNumberUtil {
  private const val BANK_CODE_LENGTH = 4
  private const val BRANCH_CODE_LENGTH = 3
  private const val BSB_NUMBER_LENGTH = 6
  private const val INSTITUTION_NUMBER_LENGTH = 3
  private const val SORT_CODE_LENGTH = 6
  private const val TRANSIT_NUMBER_LENGTH = 5

  /**
   * @return Whether the given string is a valid input for the primary institution/routing number
   * for the given country.
   */
  fun isPrimaryInstitutionNumber(
    countryCode: CountryCode,
    primaryInstitutionNumber: String
  ): Boolean {
    // Non-numeric input fails for every country before any length rule applies.
    if (!Strings.isNumeric(primaryInstitutionNumber)) return false

    // Countries other than CA, AU, GB, JP and US throw IllegalStateException rather than returning
    // false, so callers must check support first.
    return when (countryCode) {
      CountryCode.CA -> primaryInstitutionNumber.length == INSTITUTION_NUMBER_LENGTH
      CountryCode.AU -> primaryInstitutionNumber.length == BSB_NUMBER_LENGTH
      CountryCode.GB -> primaryInstitutionNumber.length == SORT_CODE_LENGTH
      CountryCode.JP -> primaryInstitutionNumber.length == BANK_CODE_LENGTH
      CountryCode.US -> RoutingNumberUtil.isRoutingTransitNumber(primaryInstitutionNumber)
      else -> error("Unsupported country: $countryCode")
    }
  }

  /**
   * @return Whether the given string is a valid for the secondary institution number for the given
   * country. Any numeric string is accepted for countries other than CA and JP.
   */
  fun isSecondaryInstitutionNumber(
    countryCode: CountryCode,
    secondaryInstitutionNumber: String
  ): Boolean {
    if (!Strings.isNumeric(secondaryInstitutionNumber)) return false

    return when (countryCode) {
      CountryCode.CA -> secondaryInstitutionNumber.length == TRANSIT_NUMBER_LENGTH
      CountryCode.JP -> secondaryInstitutionNumber.length == BRANCH_CODE_LENGTH
      else -> true
    }
  }

  /**
   * @return The maximum length of the account number, given the (Canadian) institution number.
   */
  fun accountNumberMaxLength(institutionNumber: String) = when (institutionNumber) {
    "002" -> 12
    "001", "003", "004", "006", "010", "815" -> 7
    "016" -> 9
    "614" -> 10
    else -> Integer.MAX_VALUE
  }

  /** @return Whether the account number corresponds to the given institution number. */
  fun isAccountNumber(institutionNumber: String,
    accountNumber: String): Boolean {
    // Institution number must be a three-digit numeric string; anything else fails before account
    // length is considered.
    if (!isPrimaryInstitutionNumber(CountryCode.CA, institutionNumber)) return false

    val length = accountNumber.length

    // Keep these lengths in step with accountNumberMaxLength: "002" accepts 7 or 12 digits, hence
    // its maximum of 12; unlisted institutions accept any length.
    return when (institutionNumber) {
      "001", "003", "004", "006", "010", "815" -> length == 7
      "002" -> length == 7 || length == 12
      "016" -> length == 9
      "614" -> length == 10
      else -> true
    }
  }
}
