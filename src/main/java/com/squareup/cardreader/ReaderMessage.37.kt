/*
 * Defines serializable reader output messages as a sealed hierarchy, and each subtype's SerialName
 * fixes the type tag used in polymorphic JSON, independent of this Kotlin package.
 */
package com.squareup.cardreader

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class ReaderMessage {
    @Serializable
    sealed class ReaderOutput : ReaderMessage() {
        @Serializable
        @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.CoreDumpFeatureOutput")
        sealed class CoreDumpFeatureOutput : ReaderOutput() {
            @Serializable
            @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.CoreDumpFeatureOutput.OnCoreDumpProgress")
            data class OnCoreDumpProgress(
                val bytesReceived: Int,
                val bytesSoFar: Int,
                val bytesTotal: Int
            ) : CoreDumpFeatureOutput()

            /**
             * Has no payload, so it serializes as its type tag alone.
             */
            @Serializable
            @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.CoreDumpFeatureOutput.OnCoreDumpErased")
            object OnCoreDumpErased : CoreDumpFeatureOutput()
        }
    }
}
