/*
 * Defines every result a tender payment step can report as one sealed class. Some cases are bare
 * signals, such as paid, canceled or completed, or requests to show another screen. Others carry
 * the data the next step needs: money, a card, swipe events, reader info or a tender type. The
 * companion factory turns a SelectPaymentMethodOutput into the matching case and copies across any
 * payload.
 */
package com.squareup.tenderpayment

import com.squareup.cardreader.CardReaderInfo
import com.squareup.cardreader.ui.api.ReaderIssueScreenRequest
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectPaymentMethodOutput
import com.squareup.protos.client.bills.OtherTender
import com.squareup.protos.common.Money
import com.squareup.server.account.status.OtherTenderType
import com.squareup.ui.main.SmartPaymentResult
import com.squareup.wavpool.swipe.SwipeEvents
import shadow.com.squareup.Card

/**
 * Because the class is sealed, a `when` over its cases can be exhaustive without an else branch,
 * so adding a case makes such `when` expressions fail to compile until they handle it.
 */
sealed class TenderPaymentOutput {
  object PaidNeedToAuthorize : TenderPaymentOutput()
  object Paid : TenderPaymentOutput()

  object DoNothing : TenderPaymentOutput()
  object ShowSeparateTenders : TenderPaymentOutput()

  object CanceledPayment : TenderPaymentOutput()

  /**
   * The factory never produces PayCashTender; it maps select-method quick cash to QuickCash
   * instead, so code that builds PayCashTender lives elsewhere.
   */
  data class PayCashTender(val amountTendered: Money) : TenderPaymentOutput()

  data class QuickCash(val cashReceived: Money) : TenderPaymentOutput()

  object FullyCompedPayment : TenderPaymentOutput()

  object NewGiftCardEntry : TenderPaymentOutput()

  object ManualGiftCardEntry : TenderPaymentOutput()

  object ManualCardEntry : TenderPaymentOutput()

  data class OrdersPayCard(val card: Card) : TenderPaymentOutput()

  object PayContactless : TenderPaymentOutput()

  data class SuccessfulSwipe(val swipe: SwipeEvents.SuccessfulSwipe) : TenderPaymentOutput()

  object CardOnFile : TenderPaymentOutput()

  /**
   * The token is copied unchanged from the select-method output, while CardOnFile carries no token
   * at all.
   */
  data class SpecificCardOnFile(val instrumentToken: String) : TenderPaymentOutput()

  /**
   * This takes the server account OtherTenderType, which is a different type from the bills proto
   * OtherTender.OtherTenderType used by PayOtherTender.
   */
  data class RecordThirdPartyCardPayment(val otherTenderType: OtherTenderType) : TenderPaymentOutput()

  object ShowBuyerPip : TenderPaymentOutput()

  object ShowSelectMethod : TenderPaymentOutput()

  data class ProcessSingleTenderEmvDip(val cardReaderInfo: CardReaderInfo) : TenderPaymentOutput()
  /**
   * Unlike the single-tender and tip-applied dip cases, this one carries no CardReaderInfo.
   */
  object ProcessSplitTenderEmvDip : TenderPaymentOutput()
  data class ProcessSplitTenderEmvDipWithTipApplied(val cardReaderInfo: CardReaderInfo) : TenderPaymentOutput()
  data class ProcessContactless(val result: SmartPaymentResult) : TenderPaymentOutput()

  data class ExitWithReaderIssue(val request: ReaderIssueScreenRequest) : TenderPaymentOutput()
  object ExitWithReaderNfcTimeout : TenderPaymentOutput()

  data class PayOtherTender(
    val type: OtherTender.OtherTenderType,
    val note: String
  ) : TenderPaymentOutput()

  object CreateInvoice : TenderPaymentOutput()

  object UnsuccessfullyComplete : TenderPaymentOutput()
  object SuccessfullyComplete : TenderPaymentOutput()

  companion object {
    // Only the fifteen select-method variants listed below have a mapping, so cases such as Paid,
    // PayCashTender or ProcessContactless never come from here.
    fun fromSelectPaymentMethodOutput(
      selectPaymentMethodOutput: SelectPaymentMethodOutput
    ): TenderPaymentOutput {
      // Any SelectPaymentMethodOutput subtype not listed here reaches the else branch and throws
      // IllegalStateException at runtime, with the input's toString in the message.
      return when (selectPaymentMethodOutput) {
        is SelectPaymentMethodOutput.CanceledPayment -> TenderPaymentOutput.CanceledPayment
        is SelectPaymentMethodOutput.FullyCompedPayment -> TenderPaymentOutput.FullyCompedPayment
        is SelectPaymentMethodOutput.QuickCash -> TenderPaymentOutput.QuickCash(selectPaymentMethodOutput.cashReceived)
        is SelectPaymentMethodOutput.ManualCardEntry -> TenderPaymentOutput.ManualCardEntry
        is SelectPaymentMethodOutput.SpecificCardOnFile -> TenderPaymentOutput.SpecificCardOnFile(
            selectPaymentMethodOutput.instrumentToken
        )
        is SelectPaymentMethodOutput.CardOnFile -> TenderPaymentOutput.CardOnFile
        is SelectPaymentMethodOutput.CreateInvoice -> TenderPaymentOutput.CreateInvoice
        is SelectPaymentMethodOutput.NewGiftCardEntry -> TenderPaymentOutput.NewGiftCardEntry
        is SelectPaymentMethodOutput.ManualGiftCardEntry -> TenderPaymentOutput.ManualGiftCardEntry
        is SelectPaymentMethodOutput.PayContactless -> TenderPaymentOutput.PayContactless
        is SelectPaymentMethodOutput.RecordThirdPartyCardPayment -> TenderPaymentOutput.RecordThirdPartyCardPayment(
            selectPaymentMethodOutput.otherTenderType
        )
        is SelectPaymentMethodOutput.ShowBuyerPip -> TenderPaymentOutput.ShowBuyerPip
        is SelectPaymentMethodOutput.DoNothing -> TenderPaymentOutput.DoNothing
        is SelectPaymentMethodOutput.ShowSeparateTenders -> TenderPaymentOutput.ShowSeparateTenders
        else -> throw IllegalStateException(
            "Cannot build TenderPaymentOutput from $selectPaymentMethodOutput"
        )
      }
    }
  }
}
