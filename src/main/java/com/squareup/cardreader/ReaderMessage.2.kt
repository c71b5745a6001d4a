/*
 * Defines a closed tree of serializable reader messages, in which each concrete message is an
 * object or a data class nested under a sealed parent. Every class has a SerialName in the
 * com.squareup.sdk.reader.api namespace rather than this package. kotlinx.serialization uses that
 * name as the type discriminator for a polymorphic ReaderMessage, so moving or renaming a Kotlin
 * class keeps the encoded form, while editing a SerialName changes it.
 */
package com.squareup.cardreader

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// The sealed hierarchy of reader messages: reader inputs, lifecycle steps and card reader
// feature messages.
@Serializable
@SerialName("com.squareup.sdk.reader.api.ReaderMessage")
sealed class ReaderMessage {

  @Serializable
  @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput")
  sealed class ReaderInput : ReaderMessage() {

    @Serializable
    @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.BleBackendMessage")
    sealed class BleBackendMessage : ReaderInput() {}

    @Serializable
    @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.Lifecycle")
    sealed class Lifecycle : ReaderInput() {

      /**
       * Grouping the three create messages under one sealed parent lets a when over CreateFeatures
       * be exhaustive without CleanupFeatures.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.Lifecycle.CreateFeatures")
      sealed class CreateFeatures : Lifecycle() {
        /**
         * As an object it encodes no fields; only its SerialName identifies it.
         */
        @Serializable
        @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.Lifecycle.CreateFeatures.CreateBleFeatures")
        object CreateBleFeatures : CreateFeatures()

        @Serializable
        @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.Lifecycle.CreateFeatures.CreateAudioFeatures")
        object CreateAudioFeatures : CreateFeatures()

        @Serializable
        @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.Lifecycle.CreateFeatures.CreateInternalFeatures")
        object CreateInternalFeatures : CreateFeatures()
      }

      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.Lifecycle.CleanupFeatures")
      object CleanupFeatures : Lifecycle()
    }

    @Serializable
    @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.CardReaderFeatureMessage")
    sealed class CardReaderFeatureMessage : ReaderInput() {
      /**
       * rpc is the only payload in this hierarchy, encoded as a Boolean property.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.CardReaderFeatureMessage.InitializeCardReaderFeature")
      data class InitializeCardReaderFeature(val rpc: Boolean) : CardReaderFeatureMessage()

      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.CardReaderFeatureMessage.ProcessRpcCallback")
      object ProcessRpcCallback : CardReaderFeatureMessage()
    }
  }

}
