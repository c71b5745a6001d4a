/*
 * Defines a serializable sealed hierarchy of reader messages that nests reader output and payment
 * feature output down to one concrete TMN transaction-complete message.
 */
package com.squareup.cardreader

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class ReaderMessage {
    @Serializable
    sealed class ReaderOutput : ReaderMessage() {
        /**
         * Being sealed, a when over these outputs can be exhaustive; polymorphic serialization
         * tags each subclass with its SerialName.
         */
        @Serializable
        sealed class PaymentFeatureOutput : ReaderOutput() {
            // Holds a TMN transaction result and the payment timings recorded for it.
            @Serializable
            @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.PaymentFeatureOutput.OnTmnTransactionComplete")
            data class OnTmnTransactionComplete(
                val tmnTransactionResult: TmnTransactionResult,
                val paymentTimingsArray: Array<PaymentTiming>
            ) : PaymentFeatureOutput()
        }
    }
}
