/*
 * Declares the serializable sealed hierarchy for payment-feature reader outputs. The explicit
 * serial names fix the discriminator that kotlinx.serialization writes for each subclass,
 * independent of the Kotlin package.
 */
package com.squareup.cardreader

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Payment feature output messages that ask for an account type or an EMV application to be selected.
@Serializable
sealed class ReaderMessage {

  @Serializable
  sealed class ReaderOutput : ReaderMessage() {

    @Serializable
    sealed class PaymentFeatureOutput : ReaderOutput() {
      /**
       * Changing this serial name changes the encoded type discriminator, so previously encoded
       * messages would no longer decode to this class.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.PaymentFeatureOutput.OnAccountSelectionRequired")
      data class OnAccountSelectionRequired(
        val accountTypes: List<PaymentAccountType>,
        val languagePrefs: List<String>,
        val applicationId: String
      ) : PaymentFeatureOutput() {

      }

      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.PaymentFeatureOutput.OnApplicationSelectionRequired")
      data class OnApplicationSelectionRequired(
        val applications: Array<EmvApplication>
      ) : PaymentFeatureOutput() {

        /**
         * A generated data-class equals would compare the array by reference, so two messages with
         * identical applications in the same order would differ. This override compares the
         * elements instead.
         */
        override fun equals(other: Any?): Boolean {
          if (this === other) return true
          if (javaClass != other?.javaClass) return false

          other as OnApplicationSelectionRequired

          if (!applications.contentEquals(other.applications)) return false

          return true
        }

        /**
         * Hashing the array contents keeps equal messages hashing alike, matching equals.
         */
        override fun hashCode(): Int {
          return applications.contentHashCode()
        }

        /**
         * Prints the array elements rather than the array's identity string.
         */
        override fun toString(): String {
          return "OnApplicationSelectionRequired(applications=${applications.contentToString()})"
        }
      }
    }
  }
}
