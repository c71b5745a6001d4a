/*
 * Renders manual card entry from props alone and holds no state of its own. render builds a fresh
 * ManualCardEntryScreen on each pass: it formats the amount into the title and picks a hint from
 * the reader and card-not-present flags. The screen's callbacks send Action values into the
 * context's action sink. Each action only sets the workflow output, so the parent workflow decides
 * what happens next.
 */
package com.squareup.checkoutflow.core.manualcardentry

import com.squareup.cnp.CnpFeesMessageHelper
import com.squareup.protos.common.Money
import com.squareup.sdk.reader.api.R
import com.squareup.text.Formatter
import com.squareup.ui.resources.PhraseModel
import com.squareup.ui.resources.ResourceString
import com.squareup.ui.resources.TextModel
import javax.inject.Inject
import shadow.com.squareup.Card
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.StatelessWorkflow
import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow.legacy.V2Screen

class RealManualCardEntryWorkflow
@Inject constructor(
  private val moneyFormatter: Formatter<Money>,
  private val cnpFeesMessageHelper: CnpFeesMessageHelper
) : StatelessWorkflow<ManualCardEntryProps, ManualCardEntryOutput, V2Screen>(),
  ManualCardEntryWorkflow {
  override fun render(
    props: ManualCardEntryProps,
    context: RenderContext
  ): V2Screen {
    return ManualCardEntryScreen(
        getTitle(props),
        getHint(props),
        getLinkSpanData(),
        props.countryCode,
        onChargeClicked = { card: Card -> context.actionSink.send(Action.CardEntered(card)) },
        onBack = { context.actionSink.send(Action.GoBack) }
    )
  }

  // Formats amountDue with the injected money formatter and puts the result in the title phrase's
  // amount key.
  private fun getTitle(props: ManualCardEntryProps): PhraseModel =
    PhraseModel(R.string.pay_card_title)
        .with("amount", moneyFormatter.format(props.amountDue).toString())

  // nfcConnected takes precedence over smartReaderConnected, and within each branch cnpEnabled
  // picks between two resources. For example, nfcConnected false, smartReaderConnected true and
  // cnpEnabled false give ce_card_number_hint_with_only_swipe_and_dip.
  private fun getHint(props: ManualCardEntryProps): ResourceString =
    ResourceString(
        if (props.nfcConnected) {
          if (props.cnpEnabled) {
            R.string.ce_card_number_hint_with_dip_and_tap
          } else {
            R.string.ce_card_number_hint_with_only_dip_and_tap
          }
        } else if (props.smartReaderConnected) {
          if (props.cnpEnabled) {
            R.string.ce_card_number_hint_with_dip
          } else {
            R.string.ce_card_number_hint_with_only_swipe_and_dip
          }
        } else if (props.cnpEnabled) {
          R.string.ce_card_number_hint
        } else {
          R.string.swipe_only_hint
        }
    )

  private fun getLinkSpanData(): TextModel<CharSequence> =
    LinkSpanDataTextModel(cnpFeesMessageHelper.manuallyEnteredCreditCardMessageData())

  // Each action only emits an output and changes no state, since this workflow has none.
  sealed class Action : WorkflowAction {
    object GoBack : Action() {
      override fun WorkflowAction.Updater.apply() {
        setOutput(ManualCardEntryOutput.ExitSelected)
      }
    }

    data class CardEntered(val card: Card) : Action() {
      override fun WorkflowAction.Updater.apply() {
        setOutput(ManualCardEntryOutput.PayWithCard(card))
      }
    }
  }
}
