/*
 * Reads an encrypted email stored in a preference, clears it on request, and asks the public API
 * to decrypt it. The decrypt call emits the response only when the decrypted address is a valid
 * email. Server failures complete empty, and a reply slower than three seconds errors. Each reply
 * that reaches the validity check logs one analytics action.
 */
package com.squareup.ui.login

import com.f2prateek.rx.preferences2.Preference
import com.squareup.analytics.Analytics
import com.squareup.analytics.RegisterActionName
import com.squareup.protos.client.multipass.DecryptEmailRequest
import com.squareup.protos.client.multipass.DecryptEmailResponse
import com.squareup.receiving.SuccessOrFailure
import com.squareup.server.PublicApiService
import com.squareup.text.Emails
import com.squareup.thread.Main
import io.reactivex.Maybe
import io.reactivex.Scheduler
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class RealPostInstallEncryptedEmail @Inject constructor(
  @Main private val mainScheduler: Scheduler,
  private val publicService: PublicApiService,
  private val postInstallEncryptedEmailSetting: Preference<PostInstallEncryptedEmailFromReferral>,
  private val analytics: Analytics
) : PostInstallEncryptedEmail {
  /**
   * Returns null when the preference has never been set or was deleted by clearEncryptedEmail.
   */
  override fun getEncryptedEmail(): String? =
    postInstallEncryptedEmailSetting
      .takeIf { it.isSet }
      ?.get()
      ?.encryptedEmail

  override fun clearEncryptedEmail() {
    postInstallEncryptedEmailSetting.delete()
  }

  override fun decryptEmail(encryptedEmail: String): Maybe<DecryptEmailResponse> {
    val request =
      DecryptEmailRequest.Builder()
        .encrypted_email(encryptedEmail)
        .build()

    // Failure responses become an empty Maybe, while the timeout makes the Maybe error with a
    // TimeoutException instead of completing empty.
    return publicService.decryptEmail(request)
      .successOrFailure()
      .timeout(3, TimeUnit.SECONDS)
      .flatMapMaybe { response ->
        when (response) {
          is SuccessOrFailure.HandleSuccess -> Maybe.just(response.response)
          is SuccessOrFailure.ShowFailure -> Maybe.empty()
        }
      }
      .filter {
        // The validity result both filters and is logged: a valid address logs
        // SIGN_IN_SHOWED_EMAIL, an invalid one logs SIGN_IN_DECRYPT_FAIL, and failures or timeouts
        // never reach this check.
        isValid(it)
          .also(::logAnalytics)
      }
      .observeOn(mainScheduler)
  }

  private fun isValid(decryptEmailResponse: DecryptEmailResponse) =
    Emails.isValid(decryptEmailResponse.decrypted_email)

  private fun logAnalytics(isValid: Boolean) {
    analytics.logAction(
      if (isValid) RegisterActionName.SIGN_IN_SHOWED_EMAIL else RegisterActionName.SIGN_IN_DECRYPT_FAIL
    )
  }
}
