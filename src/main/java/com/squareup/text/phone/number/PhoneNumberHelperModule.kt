/*
 * Binds RealPhoneNumberHelper as the PhoneNumberHelper, with its region from whatever CountryCode
 * the graph supplies.
 */
package com.squareup.text.phone.number

import com.squareup.text.PhoneNumberHelper
import dagger.Binds
import dagger.Module

@Module
abstract class PhoneNumberHelperModule {

  @Binds
  abstract fun bindPhoneNumberHelper(phoneNumberHelper: RealPhoneNumberHelper): PhoneNumberHelper
}
