/*
 * Creates a new PhoneNumberScrubber for the given country code on every call and returns it as an
 * InsertingScrubber. Nothing is cached.
 */
package com.squareup.text.scrubber

import com.squareup.CountryCode
import com.squareup.text.InsertingScrubber
import com.squareup.text.PhoneNumberScrubberFactory
import javax.inject.Inject

class RealPhoneNumberScrubberFactory @Inject constructor() : PhoneNumberScrubberFactory {

  override fun create(countryCode: CountryCode): InsertingScrubber {
    return PhoneNumberScrubber(countryCode)
  }
}
