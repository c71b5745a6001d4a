/*
 * Serializable sealed reader-message hierarchy whose explicit serial names keep encoded type tags
 * independent of the Kotlin package.
 */
package com.squareup.cardreader

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class ReaderMessage {

  /**
   * In sealed polymorphic encoding, this serial name becomes the type discriminator value.
   */
  @Serializable
  @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput")
  sealed class ReaderOutput : ReaderMessage() {

    @Serializable
    @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.X2SystemFeatureOutput")
    sealed class X2SystemFeatureOutput : ReaderOutput()

  }
}
