package com.squareup.cardreader

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// This abstract class represents messages that can be sent back to the client from the reader.
@Serializable
sealed class ReaderMessage {
  // This sealed class represents a feature output from the reader to the client.
  @Serializable
  sealed class ReaderOutput : ReaderMessage() {
    // This sealed class represents core dump messages from the reader to the client.
    @Serializable
    sealed class CoreDumpFeatureOutput : ReaderOutput() {
      // Information about whether a core dump is currently being processed by the reader.
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.CoreDumpFeatureOutput.OnCoreDumpInfo")
      data class OnCoreDumpInfo(
        // Whether a core dump is currently being processed by the reader.
        val isCoredump: Boolean
      ) : CoreDumpFeatureOutput()

      // Core dump data from the reader.
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.CoreDumpFeatureOutput.OnCoreDumpReceived")
      data class OnCoreDumpReceived(
        // A serialized core dump key.
        val keyBytes: ByteArray,
        // The serialized core dump.
        val dataBytes: ByteArray
      ) : CoreDumpFeatureOutput()
    }
  }

  /**
   * The empty companion gives other code a receiver for extensions called as ReaderMessage.name().
   * It is also where the serialization plugin puts serializer() for this sealed hierarchy, which
   * tags each subclass with its SerialName.
   */
  companion object
}
