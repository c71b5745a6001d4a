/*
 * Binds RealPhoneNumberScrubberFactory as the PhoneNumberScrubberFactory so callers can have
 * per-country phone scrubbers injected.
 */
package com.squareup.text.scrubber

import com.squareup.text.PhoneNumberScrubberFactory
import dagger.Binds
import dagger.Module

@Module
abstract class PhoneNumberScrubberFactoryModule {

  @Binds
  abstract fun bindPhoneNumberScrubberFactory(
    factory: RealPhoneNumberScrubberFactory
  ): PhoneNumberScrubberFactory
}
