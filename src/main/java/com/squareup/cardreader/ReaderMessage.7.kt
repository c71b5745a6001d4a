package com.squareup.cardreader

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class ReaderMessage {

  /** Messages that are sent to the reader driver. */
  @Serializable
  sealed class ReaderInput : ReaderMessage() {
    /**
     * The SerialName strings, not the Kotlin package or class names, identify each subtype when
     * encoded. Moving or renaming a class keeps its wire name, but editing a string breaks
     * decoding of messages encoded with the old one.
     */
    @Serializable
    @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.AudioBackendMessage")
    internal sealed class AudioBackendMessage : ReaderInput() {
      /**
       * An object has no fields, so it encodes as its type name alone and decodes to the same
       * singleton.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.AudioBackendMessage.PowerOnReader")
      object PowerOnReader : AudioBackendMessage()
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.AudioBackendMessage.OnResume")
      object OnResume : AudioBackendMessage()
    }
    /**
     * Each SerialName must stay unique within the hierarchy so that decoding can tell the subtypes
     * apart.
     */
    @Serializable
    @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.CoreDumpFeatureMessage")
    internal sealed class CoreDumpFeatureMessage : ReaderInput() {
      /** Initializes the core dump feature of the reader driver. */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.CoreDumpFeatureMessage.InitializeCoreDumpFeature")
      object InitializeCoreDumpFeature : CoreDumpFeatureMessage()

      /** Triggers a core dump on the reader. */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.CoreDumpFeatureMessage.TriggerCoreDump")
      object TriggerCoreDump : CoreDumpFeatureMessage()

      /** Checks whether the reader has a core dump. */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.CoreDumpFeatureMessage.CheckForCoreDump")
      object CheckForCoreDump : CoreDumpFeatureMessage()

      /** Retrieves the core dump from the reader. */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.CoreDumpFeatureMessage.RetrieveCoreDump")
      object RetrieveCoreDump : CoreDumpFeatureMessage()

      /** Erases the core dump from the reader. */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.CoreDumpFeatureMessage.EraseCoreDump")
      object EraseCoreDump : CoreDumpFeatureMessage()
    }
    @Serializable
    @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.EventLogFeatureMessage")
    internal sealed class EventLogFeatureMessage : ReaderInput() {
      /** Initializes the event log feature of the reader driver. */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.EventLogFeatureMessage.InitializeEventLogFeature")
      object InitializeEventLogFeature : EventLogFeatureMessage()
    }
  }
}
