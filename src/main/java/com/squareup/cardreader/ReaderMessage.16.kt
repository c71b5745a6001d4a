/*
 * Defines a closed set of serializable reader inputs. kotlinx.serialization encodes a sealed value
 * with its subclass's serial name as the type tag, and every leaf here pins that tag with
 * @SerialName. So moving or renaming a Kotlin class keeps its encoded form, but editing a tag
 * string stops data written under the old tag from decoding.
 */
package com.squareup.cardreader

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Messages sent to the card reader, grouped by feature. The secure session feature covers
// session setup and retries, server errors and PIN entry.
@Serializable
sealed class ReaderMessage {

  @Serializable
  sealed class ReaderInput : ReaderMessage() {
    /**
     * Because the levels are sealed, a when expression over SecureSessionFeatureMessage must cover
     * every case, and adding a case makes each such when handle it.
     */
    @Serializable
    @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.SecureSessionFeatureMessage")
    sealed class SecureSessionFeatureMessage : ReaderInput() {
      /**
       * Cases without data are objects, so decoding one yields the same shared instance, which ==
       * can match directly.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.SecureSessionFeatureMessage.InitializeSecureSessionFeature")
      object InitializeSecureSessionFeature : SecureSessionFeatureMessage()

      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.SecureSessionFeatureMessage.RetrySecureSession")
      object RetrySecureSession : SecureSessionFeatureMessage()

      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.SecureSessionFeatureMessage.NotifySecureSessionServerError")
      object NotifySecureSessionServerError : SecureSessionFeatureMessage()

      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.SecureSessionFeatureMessage.PinPadReset")
      object PinPadReset : SecureSessionFeatureMessage()

      // Carries a single PIN digit entered on the pin pad.
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.SecureSessionFeatureMessage.OnPinDigitEntered")
      data class OnPinDigitEntered(val digit: Int) : SecureSessionFeatureMessage()

      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.SecureSessionFeatureMessage.SubmitPinBlock")
      object SubmitPinBlock : SecureSessionFeatureMessage()

      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.SecureSessionFeatureMessage.OnPinBypass")
      object OnPinBypass : SecureSessionFeatureMessage()
    }
  }
}
