/*
 * Declares a closed, serializable set of messages addressed to a card reader, grouped under
 * ReaderInput by feature: power and secure session. Each concrete message is either a payload-free
 * singleton object or, for server data, a data class holding bytes. The @SerialName strings are
 * the polymorphic type discriminators that kotlinx.serialization writes and reads, so renaming one
 * stops previously encoded messages from decoding.
 */
package com.squareup.cardreader

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The suppressed warning concerns ProcessServerMessage: a data class compares ByteArray properties
 * by reference, so two instances with identical bytes are not equal and hash differently.
 */
@Suppress("ArrayInDataClass")
@Serializable
sealed class ReaderMessage {

    /**
     * Because the hierarchy is sealed, exhaustive when expressions over ReaderInput must list
     * every subclass, so adding a message means updating them.
     */
    @Serializable
    sealed class ReaderInput : ReaderMessage() {
        @Serializable
        @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.PowerFeatureMessage")
        sealed class PowerFeatureMessage : ReaderInput() {
            /**
             * An object serializes with no fields beyond its discriminator and has exactly one
             * instance.
             */
            @Serializable
            @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.PowerFeatureMessage.InitializePowerFeature")
            object InitializePowerFeature : ReaderInput.PowerFeatureMessage()

            @Serializable
            @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.PowerFeatureMessage.RequestPowerStatus")
            object RequestPowerStatus : ReaderInput.PowerFeatureMessage()

            @Serializable
            @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.PowerFeatureMessage.PowerOff")
            object PowerOff : ReaderInput.PowerFeatureMessage()
        }

        /**
         * Only ProcessServerMessage in this group carries a payload; the rest are singletons.
         */
        @Serializable
        @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.SecureSessionFeatureMessage")
        sealed class SecureSessionFeatureMessage : ReaderInput() {
            @Serializable
            @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.SecureSessionFeatureMessage.InitializeSecureSessionFeature")
            object InitializeSecureSessionFeature : ReaderInput.SecureSessionFeatureMessage()

            @Serializable
            @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.SecureSessionFeatureMessage.RetrySecureSession")
            object RetrySecureSession : ReaderInput.SecureSessionFeatureMessage()

            /**
             * Carries a secure session message received from the server.
             *
             * @param data the raw bytes of the server message.
             */
            @Serializable
            @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.SecureSessionFeatureMessage.ProcessServerMessage")
            data class ProcessServerMessage(
                val data: ByteArray
            ) : ReaderInput.SecureSessionFeatureMessage()

            /**
             * Notifies that the server failed during the secure session.
             */
            @Serializable
            @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.SecureSessionFeatureMessage.NotifySecureSessionServerError")
            object NotifySecureSessionServerError : ReaderInput.SecureSessionFeatureMessage()

            /**
             * Notifies that the PIN pad has been reset.
             */
            @Serializable
            @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.SecureSessionFeatureMessage.PinPadReset")
            object PinPadReset : ReaderInput.SecureSessionFeatureMessage()
        }
    }
}
