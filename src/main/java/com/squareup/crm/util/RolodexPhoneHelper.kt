package com.squareup.crm.util

import com.squareup.CountryCode
import com.squareup.crm.model.PhoneNumber
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import shadow.com.google.i18n.phonenumbers.NumberParseException
import shadow.com.google.i18n.phonenumbers.PhoneNumberUtil
import shadow.com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat

object RolodexPhoneHelper {

  /**
   * Built on first use and shared by every call after that.
   */
  private val util: PhoneNumberUtil by lazy { PhoneNumberUtil.createInstance() }

  /**
   * Creates a new [PhoneNumber] from
   * [raw phone text][PhoneNumber.rawPhone] and a country code.
   *
   * @param rawText raw text from which to create a phone number; returns null when
   * it is absent, unparsable or not a valid number.
   */
  @JvmStatic fun parseNumber(
    rawText: String?,
    preferredCountryCode: CountryCode
  ): PhoneNumber? {
    if (rawText == null) return null
    try {
      // The preferred country applies only when rawText has no leading international prefix.
      val phoneNumber = util.parse(rawText, preferredCountryCode.name)
      if (!util.isValidNumber(phoneNumber)) {
        return null
      }
      // Fall back to the preferred country when the region can't be mapped to a country code.
      val countryCode =
        CountryCode.parseCountryCode(util.getRegionCodeForNumber(phoneNumber)) ?: preferredCountryCode
      // Keep only the diallable characters of the nationally formatted number.
      val strippedRawPhone = PhoneNumberUtil.normalizeDiallableCharsOnly(
          util.format(phoneNumber, PhoneNumberFormat.NATIONAL))
      // rawPhone holds only the national digits, so formatNumber needs countryCode to parse it
      // back into a full number.
      return PhoneNumber(countryCode, strippedRawPhone)
    } catch (e: NumberParseException) {
      return null
    }
  }

  /**
   * Creates a formatted string representation of a phone number.
   */
  @JvmOverloads
  @JvmStatic fun formatNumber(
    number: PhoneNumber,
    shouldFormatInternationally: Boolean = true
  ): String? {
    val phoneFormat =
      if (shouldFormatInternationally) PhoneNumberFormat.INTERNATIONAL else PhoneNumberFormat.NATIONAL
    // Returns null instead of throwing when the stored rawPhone can't be parsed.
    return try {
      val parsedNumber = util.parse(number.rawPhone, number.countryCode.name)
      util.format(parsedNumber, phoneFormat)
    } catch (e: NumberParseException) {
      null
    }
  }

  @JvmStatic fun getExampleNumber(countryCode: CountryCode): String {
    val phoneNumberForCountry = util.getExampleNumber(countryCode.name)
    return util.format(phoneNumberForCountry, PhoneNumberFormat.NATIONAL)
  }
}
