/*
 * Lists, as a sealed hierarchy, each result that payment-method selection can emit: the singleton
 * objects carry no payload, while the data classes carry the value their choice needs, such as an
 * amount, token, tender type, device id or option key.
 */
package com.squareup.checkoutflow.core.selectpaymentmethod

import com.squareup.checkoutflow.selecttender.tenderoption.TenderOption
import com.squareup.protos.client.devicesettings.TenderSettings
import com.squareup.protos.common.Money
import com.squareup.server.account.status.OtherTenderType

/**
 * Because the class is sealed, adding a subclass makes every exhaustive when over this type stop
 * compiling until the new case is handled.
 */
sealed class SelectPaymentMethodOutput {

    object CanceledPayment : SelectPaymentMethodOutput()
    object ReenableContactless : SelectPaymentMethodOutput()
    object CreateInvoice : SelectPaymentMethodOutput()
    object PayCashCustomAmount : SelectPaymentMethodOutput()
    /**
     * As a data class, two QuickCash outputs with equal cashReceived amounts compare equal.
     */
    data class QuickCash(val cashReceived: Money) : SelectPaymentMethodOutput()
    object FullyCompedPayment : SelectPaymentMethodOutput()
    object ManualCardEntry : SelectPaymentMethodOutput()

    object PayContactless : SelectPaymentMethodOutput()

    data class SpecificCardOnFile(val instrumentToken: String) : SelectPaymentMethodOutput()
    object CardOnFile : SelectPaymentMethodOutput()
    object ManualGiftCardEntry : SelectPaymentMethodOutput()
    object NewGiftCardEntry : SelectPaymentMethodOutput()
    data class RecordThirdPartyCardPayment(val otherTenderType: OtherTenderType) : SelectPaymentMethodOutput()
    object ShowBuyerPip : SelectPaymentMethodOutput()
    object DoNothing : SelectPaymentMethodOutput()

    /**
     * Besides the chosen tender and its name, PayOther carries a RestartSelectMethodWorkflowData
     * value, so its handler receives all three together.
     */
    data class PayOther(
        val tender: TenderSettings.Tender,
        val tenderName: String,
        val restartSelectMethodData: RestartSelectMethodWorkflowData
    ) : SelectPaymentMethodOutput()

    data class PayTerminalApi(val deviceId: String) : SelectPaymentMethodOutput()

    object ShowSeparateTenders : SelectPaymentMethodOutput()
    data class TenderOptionSelected(val tenderOption: TenderOption.TenderOptionKey) : SelectPaymentMethodOutput()
}
