/*
 * Defines a sealed, serializable hierarchy of messages from the card reader, with each output
 * category as a sealed subclass of ReaderOutput. kotlinx.serialization writes each SerialName as
 * the polymorphic type tag, so renaming one breaks decoding of data already encoded under the old
 * name.
 */
package com.squareup.cardreader

import com.squareup.cardreader.lcr.CrSystemResult
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public sealed class ReaderMessage {
    @Serializable
    public sealed class ReaderOutput : ReaderMessage() {

        // Outputs reported by the reader's system feature, such as feature flag updates.
        @Serializable
        @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.SystemFeatureOutput")
        public sealed class SystemFeatureOutput : ReaderOutput() {

            /**
             * An object, so it encodes with no fields and every success is the same instance.
             */
            @Serializable
            @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.SystemFeatureOutput.FeatureFlagsSuccess")
            public object FeatureFlagsSuccess : SystemFeatureOutput()

            /**
             * Keeps the reader's system result code so receivers can tell which failure occurred.
             */
            @Serializable
            @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.SystemFeatureOutput.FeatureFlagsFailed")
            public data class FeatureFlagsFailed(val error: CrSystemResult) : SystemFeatureOutput()

            public companion object
        }

        public companion object;
    }

    public companion object
}
