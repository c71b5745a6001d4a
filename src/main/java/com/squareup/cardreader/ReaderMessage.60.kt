/*
 * Models reader messages as one serializable sealed hierarchy, with outputs nested by feature. The
 * only concrete case reports a secure session result with its server error, UX hint and localized
 * title and description.
 */
package com.squareup.cardreader

import com.squareup.cardreader.lcr.CrSecureSessionResult
import com.squareup.cardreader.lcr.CrSecureSessionServerError
import com.squareup.cardreader.lcr.CrSecureSessionUxHint
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization encodes sealed subclasses polymorphically, writing each subclass's serial
 * name as the type discriminator.
 */
@Serializable
sealed class ReaderMessage {

  @Serializable
  sealed class ReaderOutput : ReaderMessage() {
    /**
     * OnSecureSessionResult's explicit serial name differs from its Kotlin package, so moving or
     * renaming the class keeps encoded messages decodable, but editing that string does not.
     */
    @Serializable
    sealed class SecureSessionFeatureOutput : ReaderOutput() {
      /**
       * @property result [CrSecureSessionResult] from the secure session
       * @property serverError [CrSecureSessionServerError] from the server
       * @property uxHint one of [CrSecureSessionUxHint] for secure session after handling the
       * secure session result.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.SecureSessionFeatureOutput.OnSecureSessionResult")
      data class OnSecureSessionResult(
        val result: CrSecureSessionResult,
        val serverError: CrSecureSessionServerError,
        val uxHint: CrSecureSessionUxHint,
        val localizedTitle: String,
        val localizedDescription: String,
      ) : SecureSessionFeatureOutput()
    }
  }

}
