/*
 * Formats, incrementally formats and validates phone numbers with libphonenumber, using the
 * injected country code as the default region. The util instance is fetched lazily on first use
 * and shared by all three methods.
 */
package com.squareup.text.phone.number

import com.squareup.CountryCode
import com.squareup.text.PhoneNumberHelper
import javax.inject.Inject
import shadow.com.google.i18n.phonenumbers.NumberParseException
import shadow.com.google.i18n.phonenumbers.PhoneNumberUtil

class RealPhoneNumberHelper @Inject constructor(
  private val countryCode: CountryCode
) : PhoneNumberHelper {
  private val util: PhoneNumberUtil by lazy { PhoneNumberUtil.getInstance() }

  override fun format(rawText: String?): String? {
    if (rawText == null) return null

    var formatted = rawText
    // Parsing with no region succeeds only when the text carries its own country code, such as a
    // leading +, and that choice picks international over national output.
    val international = try {
      util.parse(rawText, null)
      true
    } catch (_: NumberParseException) {
      false
    }

    val format = if (international) {
      PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL
    } else {
      PhoneNumberUtil.PhoneNumberFormat.NATIONAL
    }
    // If the region-based parse fails, the raw text is returned unchanged.
    try {
      formatted = util.format(util.parse(rawText, countryCode.name), format)
    } catch (_: NumberParseException) {
      // can't parse the number
    }
    return formatted
  }

  override fun formatPartial(rawText: String?): String? {
    if (rawText == null) return null

    val formatter = util.getAsYouTypeFormatter(countryCode.name)

    formatter.clear()
    var res = ""
    // Non-diallable characters are stripped and each remaining one is fed to the cleared
    // formatter. Only the last output is kept, so input with no diallable characters gives an
    // empty string.
    for (c in PhoneNumberUtil.normalizeDiallableCharsOnly(rawText)) {
      res = formatter.inputDigit(c)
    }
    return res
  }

  override fun isValid(input: String?): Boolean {
    return try {
      util.isValidNumber(util.parse(input, countryCode.name))
    } catch (_: NumberParseException) {
      false
    }
  }
}
