package com.squareup.cdx.payment

import com.squareup.cardreader.EmvApplication
import com.squareup.cardreader.PaymentAccountType

/**
 * Data classes holding a ByteArray compare it by reference, so two actions with equal bytes are
 * not equal.
 */
sealed class PaymentInteractionAction {

    /** Choose an EMV application. */
    data class ChooseApplication(val application: EmvApplication) : PaymentInteractionAction()

    /** Choose an account to use for payment. */
    data class ChooseAccount(val account: PaymentAccountType) : PaymentInteractionAction()

    /** Cancels the payment. */
    object Cancel : PaymentInteractionAction()

    /** Carries the authorization response data. */
    data class AuthorizeWithResponseData(val data: ByteArray) : PaymentInteractionAction()

    /** Carries the tmn bytes to send to the reader. */
    data class SendTmnBytesToReader(val tmnData: ByteArray) : PaymentInteractionAction()

    /**
     * Carries no digit value, only the fact that a digit was entered.
     */
    object OnPinDigitEntered : PaymentInteractionAction()

    object OnPinBypass : PaymentInteractionAction()

    object OnPinPadReset : PaymentInteractionAction()

    object SubmitPinBlock : PaymentInteractionAction()
}
