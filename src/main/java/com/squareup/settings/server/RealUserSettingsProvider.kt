/*
 * Adapts the user settings of AccountStatusSettings to the UserSettingsProvider interface. Every
 * getter reads settings.userSettings again, so values follow whatever the settings hold at that
 * moment. Nullable strings become an empty string, while the country code and curated image URL
 * stay nullable. Whether settings exist is decided by the last logged-in status, not by the
 * settings object.
 */
package com.squareup.settings.server

import com.squareup.CountryCode
import com.squareup.account.LoggedInStatusProvider
import com.squareup.protos.common.CurrencyCode
import javax.inject.Inject

class RealUserSettingsProvider @Inject constructor(
  private val loggedInStatusProvider: LoggedInStatusProvider,
  private val settings: AccountStatusSettings
) : UserSettingsProvider {

  val userSettings: UserSettings
    get() = settings.userSettings

  /**
   * Reports login state only; the getters below read userSettings whether or not this returns
   * true.
   */
  override fun hasUserSettings(): Boolean =
    loggedInStatusProvider.lastLoggedInStatus().isLoggedIn

  override val countryCode: CountryCode?
    get() = userSettings.countryCodeOrNull

  override val currencyCode: CurrencyCode
    get() = userSettings.currency

  override val email: String
    get() = userSettings.email ?: ""

  override val name: String
    get() = userSettings.name ?: ""

  override val businessName: String
    get() = userSettings.businessName ?: ""

  override val token: String
    get() = userSettings.token ?: ""

  override val mcc: Int
    get() = userSettings.mcc

  override val businessType: String
    get() = userSettings.businessType ?: ""

  override val curatedImageUrl: String?
    get() = userSettings.curatedImageUrl

  override val subunitName: String
    get() = userSettings.subunitName ?: ""
}
