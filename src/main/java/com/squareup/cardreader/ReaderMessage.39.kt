/*
 * Defines serializable card-reader output messages for firmware updates, one carrying asset
 * version info and one a received manifest. The file-level annotation makes
 * FirmwareAssetVersionInfo use a contextual serializer, which must be registered in the
 * serializers module at runtime.
 */
@file:ContextualSerialization(FirmwareAssetVersionInfo::class)

package com.squareup.cardreader

import kotlinx.serialization.ContextualSerialization
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class ReaderMessage {

    @Serializable
    sealed class ReaderOutput : ReaderMessage() {

        @Serializable
        sealed class FirmwareUpdateFeatureOutput : ReaderOutput() {

            /**
             * The fixed SerialName is the polymorphic type discriminator, so moving or renaming
             * the class leaves the encoded form unchanged. Data class equality compares the array
             * by reference, not by contents.
             */
            @Serializable
            @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.FirmwareUpdateFeatureOutput.OnVersionInfo")
            data class OnVersionInfo(val firmwareVersions: Array<FirmwareAssetVersionInfo>) :
                FirmwareUpdateFeatureOutput()

            /**
             * equals and hashCode compare manifest by reference, so two messages with identical
             * bytes are unequal.
             */
            @Serializable
            @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.FirmwareUpdateFeatureOutput.ReceivedManifest")
            data class ReceivedManifest(
                val manifest: ByteArray,
                val requiredUpdate: Boolean,
                val result: Int,
            ) : FirmwareUpdateFeatureOutput()
        }
    }
}
