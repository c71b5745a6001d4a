/*
 * Builds a RealPhoneNumberHelper for the given country code, so each helper formats and validates
 * against that region by default.
 */
package com.squareup.text.phone.number

import com.squareup.CountryCode
import com.squareup.text.PhoneNumberHelper
import com.squareup.text.PhoneNumberHelperFactory
import javax.inject.Inject

class RealPhoneNumberHelperFactory @Inject constructor() : PhoneNumberHelperFactory {

  override fun create(countryCode: CountryCode): PhoneNumberHelper {
    return RealPhoneNumberHelper(countryCode)
  }
}
