/*
 * Turns the api_url of the current account status into a base URL of scheme and authority only,
 * getting the response from the provider again on each read.
 */
package com.squareup.settings.server

import com.squareup.server.account.status.AccountStatusResponse
import java.net.URI
import javax.inject.Inject
import javax.inject.Provider

/** @see AccountStatusSettingsApiUrl */
class RealAccountStatusSettingsApiUrl @Inject constructor(
  private val statusProvider: Provider<AccountStatusResponse>
) : AccountStatusSettingsApiUrl {
  override val apiUrl: String?
    get() = getBaseUrl(statusProvider.get().api_url)

  companion object {
    /**
     * @throws java.net.URISyntaxException if [apiUrl] cannot be parsed by [URI]
     */
    internal fun getBaseUrl(apiUrl: String?): String? {
      if (apiUrl == null) {
        return null
      }
      // A value without an http or https prefix gets https, so a bare host name is parsed as a
      // host rather than as a relative path.
      val adjustedApiUrl = if (!apiUrl.startsWith("http://") && !apiUrl.startsWith("https://")) {
        "https://$apiUrl"
      } else {
        apiUrl
      }
      val uri = URI(adjustedApiUrl)
      // Rebuilding the URI from only scheme and authority drops any path, query and fragment.
      return URI(uri.scheme, uri.authority, null, null, null).toString()
    }
  }
}
