/*
 * Defines a kotlinx-serializable sealed message hierarchy whose only concrete output pairs a
 * CrSecureSessionResult with a ReaderInput.SecureSessionFeatureMessage.
 */
package com.squareup.cardreader

import com.squareup.cardreader.lcr.CrSecureSessionResult
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class ReaderMessage {

  @Serializable
  sealed class ReaderOutput : ReaderMessage() {


    /** Messages produced by SecureSessionFeature. */
    @Serializable
    sealed class SecureSessionFeatureOutput: ReaderOutput() {
      /**
       * The explicit serial name fixes this subclass's polymorphic type discriminator, so encoded
       * data stays stable if the Kotlin class moves or is renamed.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.SecureSessionFeatureOutput.SecureSessionResult")
      class SecureSessionResult(
        private val result: CrSecureSessionResult,
        private val message: ReaderInput.SecureSessionFeatureMessage
      ): SecureSessionFeatureOutput()

    }




  }
}
