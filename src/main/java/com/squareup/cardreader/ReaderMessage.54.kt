/*
 * Defines the serializable messages a card reader sends out during a payment: a request carrying a
 * CrAudioVisualId, plus enums of card actions and standard payment prompts. The sealed nesting
 * lets kotlinx.serialization encode the request class polymorphically. Each @SerialName fixes the
 * name written to and matched from the wire, whatever the Kotlin name or package is.
 */
package com.squareup.cardreader

import com.squareup.cardreader.lcr.CrAudioVisualId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public sealed class ReaderMessage {
  @Serializable
  public sealed class ReaderOutput : ReaderMessage() {
    @Serializable
    public sealed class PaymentFeatureOutput : ReaderOutput() {
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.PaymentFeatureOutput.OnAudioVisualRequest")
      public data class OnAudioVisualRequest(public val audioVisualId: CrAudioVisualId) :
          PaymentFeatureOutput()

      /**
       * The enum is only nested here and does not extend PaymentFeatureOutput. Each constant
       * encodes by its name, so renaming a constant changes its wire form.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.PaymentFeatureOutput.CardAction")
      public enum class CardAction {
        None,

        InsertCard,

        ReinsertCard,

        RequestSwipeTechnical,

        RequestSwipeScheme,

        SwipeAgain,

        InsertFromContactless,

        ContactlessErrorTryAnotherCard,

        ContactlessErrorTryAgain,

        ContactlessSeePhone,

        ContactlessPresentOnlyOne,

        ContactlessUnlockPhoneToPay,

        ContactlessCardLimitExceededTryAnotherCard,

        ContactlessLimitExceededInsertCard,

        RequestTap,
      }

      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.PaymentFeatureOutput.StandardPaymentMessage")
      public enum class StandardPaymentMessage {
        None,

        Amount,

        AmountOk,

        Approved,

        CallYourBank,

        CancelOrEnter,

        CardError,

        Declined,

        EnterAmount,

        EnterPin,

        IncorrectPin,

        InsertCard,

        NotAccepted,

        PinOk,

        PleaseWait,

        ProcessingError,

        RemoveCard,

        UseChipReader,

        UseMagStrip,

        TryAgain,

        Welcome,

        PresentCard,

        Processing,

        CardReadOkPlsRemoveCard,

        PlsInsertOrSwipeCard,

        PlsPresentOneCard,

        ApprovedPlsSign,

        AuthorisingPlsWait,

        InsertSwipeOrTryAnotherCard,

        PlsInsertCard,

        /**
         * NoMsg and None are separate constants with different serial names.
         */
        NoMsg,

        SeePhoneForInstructions,

        PresentCardAgain,

        UnlockPhoneToPay,

        TooManyTap,
      }
    }
  }
}
