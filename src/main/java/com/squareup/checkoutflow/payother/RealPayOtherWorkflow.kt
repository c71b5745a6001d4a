/*
 * Renders a single PayOtherScreen in the card layer from the props and keeps no state of its own.
 * The props supply the amount, the title and the tender type. The tender type selects the
 * disclaimer and helper string resources. The screen's two callbacks send actions: cancelling
 * emits ScreenOne, and charging emits ScreenTwo carrying the typed note.
 */
package com.squareup.checkoutflow.payother

import androidx.annotation.StringRes
import com.squareup.container.PosLayering
import com.squareup.container.toPosLayer
import com.squareup.protos.client.bills.OtherTender.OtherTenderType
import com.squareup.protos.client.bills.OtherTender.OtherTenderType.CUSTOM
import com.squareup.protos.client.bills.OtherTender.OtherTenderType.DEBIT_OR_CREDIT
import com.squareup.protos.client.bills.OtherTender.OtherTenderType.MERCHANT_GIFT_CARD
import com.squareup.protos.client.bills.OtherTender.OtherTenderType.THIRD_PARTY_CARD
import com.squareup.sdk.reader.api.R
import javax.inject.Inject
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.StatelessWorkflow
import shadow.com.squareup.workflow.action
import shadow.com.squareup.workflow.legacy.Screen
import shadow.com.squareup.workflow.legacy.asLegacyScreen

internal class RealPayOtherWorkflow @Inject constructor() :
  StatelessWorkflow<PayOtherInput, PayOtherOutput, Map<PosLayering, Screen<*, *>>>(),
  PayOtherWorkflow {
  override fun render(
    props: PayOtherInput,
    context: RenderContext<PayOtherInput, PayOtherOutput>
  ): Map<PosLayering, Screen<*, *>> {
    // The props title becomes the tender name that the layout runner shows beside the amount in
    // the action bar.
    return PayOtherScreen(
        amountDue = props.amount,
        tenderTypeDisplayName = props.title,
        disclaimerTextId =
            disclaimerTextForPayOtherTenderScreen(props.type),
        helperTextId = helperIdForPayOtherTenderScreen(props.type),
        onCancelSelected = {
          context.actionSink.send(action { setOutput(ScreenOne) })
        },
        onChargeSelected = { paymentNote ->
          context.actionSink.send(action { setOutput(ScreenTwo(paymentNote)) })
        }
    ).asLegacyScreen().toPosLayer(PosLayering.CARD)
  }

  @StringRes
  private fun disclaimerTextForPayOtherTenderScreen(otherTenderType: OtherTenderType): Int {
    // DEBIT_OR_CREDIT and THIRD_PARTY_CARD get the third-party card disclaimer. Every other type,
    // including CUSTOM and MERCHANT_GIFT_CARD, gets the record-other-tender disclaimer.
    if (otherTenderType == DEBIT_OR_CREDIT || otherTenderType == THIRD_PARTY_CARD) {
      return R.string.third_party_card_disclaimer
    } else {
      return R.string.record_other_tender_disclaimer
    }
  }

  @StringRes
  private fun helperIdForPayOtherTenderScreen(otherTenderType: OtherTenderType): Int {
    // For example, THIRD_PARTY_CARD maps to any_amount_over and CUSTOM maps to
    // record_miscellaneous_forms_of_payment. Any type not listed yields -1, and that value is
    // passed on unchanged as helperTextId.
    return when (otherTenderType) {
      CUSTOM -> R.string.record_miscellaneous_forms_of_payment
      MERCHANT_GIFT_CARD -> R.string.record_other_gift_card
      THIRD_PARTY_CARD, DEBIT_OR_CREDIT -> R.string.any_amount_over
      else -> -1 // No string resource for this type.
    }
  }
}
