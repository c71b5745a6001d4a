/*
 * Creates CDP clients, one per API key, each writing to its own queue file under the app's files
 * directory, and keeps every created client's environment in step with the factory's current
 * environment. Locale, location and advertising-id updates replace the environment with a copy,
 * and its setter pushes the copy to all clients. Subject changes are turned into dynamic
 * attributes on a new environment, so they reach clients by the same path. shutdown stops and
 * forgets all clients, after which an API key can be used again.
 */
package com.squareup.cdphelper

import android.app.Application
import android.location.Location
import androidx.annotation.VisibleForTesting
import com.f2prateek.rx.preferences2.Preference
import com.squareup.cdp.CdpClient
import com.squareup.cdp.CdpEnvironment
import com.squareup.settings.OnboardRedirect
import java.io.File
import java.util.Locale
import javax.inject.Provider
import shadow.timber.log.Timber

internal class RealCdpAnalyticsFactory(
  context: Application,
  private val baseConfig: CdpClient.Config,
  private val localeProvider: Provider<Locale>,
  @OnboardRedirect private val onboardRedirectSettings: Preference<String>,
  private val createClient: (CdpClient.Config) -> CdpClient = CdpClient::create
) : CdpAnalyticsFactory {

  /**
   * The user token used for CDP anonymous tracking.
   * Retrieved from the settings storage to persist across sessions
   *
   * @see [OnboardRedirect]
   */
  private val anonymousToken: String = onboardRedirectSettings.get()

  /**
   * The directory is created once, at construction, before any client needs a queue file in it.
   */
  private val queueDirectory =
    File(context.filesDir, QUEUE_DIRECTORY_NAME).apply { mkdirs() }

  private val clientsByApiKey = mutableMapOf<String, CdpClient>()

  /**
   * Clients created later do not see this setter run; createClient hands them the current value
   * instead.
   */
  override var environment = CdpEnvironment()
    set(value) {
      field = value

      clientsByApiKey.values.forEach { it.environment = environment }
    }

  /**
   * A property initializer skips the custom setter, so no subject dynamic attributes exist until
   * the first assignment.
   */
  override var subject = CdpSubject(anonymousToken = anonymousToken)
    set(value) {
      field = value

      // Assigning the property rather than the field runs its setter, so every client gets the new
      // attributes; a null user or merchant token is sent as LOGGED_OUT_TOKEN.
      environment = environment.copy(
        dynamicAttributes = mapOf(
          "subject_user_token" to (subject.userToken ?: LOGGED_OUT_TOKEN),
          "subject_merchant_token" to (subject.merchantToken ?: LOGGED_OUT_TOKEN),
          "subject_registered_country_code" to subject.registeredCountryCode,
          "subject_anonymous_token" to subject.anonymousToken,
          "sq_app_id" to subject.readerSdkAppId
        )
      )
    }

  override fun createClient(apiKey: String): CdpClient {
    // A second call with the same key throws IllegalArgumentException; only shutdown frees the
    // key.
    require(!clientsByApiKey.containsKey(apiKey)) { "Client already created for API key." }

    // For example, key "abc" gives the file cdp-queues/abc.queue under filesDir.
    val queueFile = File(queueDirectory, "$apiKey.queue")
    return baseConfig.copy(
      apiKey = apiKey,
      eventQueueFile = queueFile
    ).let(createClient).also { client ->
      client.environment = environment
      clientsByApiKey[apiKey] = client
    }
  }

  override fun shutdown() {
    clientsByApiKey.values.forEach(CdpClient::shutdown)
    clientsByApiKey.clear()
  }

  override fun onActivityStart() {
    environment = environment.copy(locale = localeProvider.get())
  }

  override fun setUser(
    token: String,
    merchantToken: String,
    accountCountry: String?
  ) {
    subject = subject.copy(
      userToken = token,
      merchantToken = merchantToken,
      registeredCountryCode = accountCountry
    )
  }

  override fun setAnonymizedUserToken(anonymizedUserToken: String) {
    // The token is saved first, so a factory built later reads it back as anonymousToken.
    onboardRedirectSettings.set(anonymizedUserToken)
    subject = subject.copy(anonymousToken = anonymizedUserToken)
  }

  override fun clearUser() {
    subject = subject.clearUser()
  }

  override fun setLocation(location: Location?) {
    Timber.v("CDP Location set to %s", location)
    environment = environment.copy(location = location)
  }

  override fun setAdvertisingId(id: String?) {
    environment = environment.copy(advertisingId = id)
  }

  @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
  companion object {
    internal const val QUEUE_DIRECTORY_NAME = "cdp-queues"

    internal const val LOGGED_OUT_TOKEN = "ANONYMOUS"
  }
}
