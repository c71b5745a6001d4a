/*
 * Builds one dialog-layer screen from BlockedByBuyerFacingDisplayProps and turns its two buttons
 * into the ConfirmCharge and CallCancel outputs. The workflow keeps no state, so every render
 * rebuilds the dialog from the current props. The charge button label is the only derived text: it
 * fills the phrase's total key with the formatted charge amount.
 */
package com.squareup.checkoutflow

import com.squareup.container.PosLayering
import com.squareup.container.toPosLayer
import com.squareup.protos.common.Money
import com.squareup.sdk.reader.api.R
import com.squareup.text.Formatter
import com.squareup.ui.resources.PhraseModel
import javax.inject.Inject
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.StatelessWorkflow
import shadow.com.squareup.workflow.action
import shadow.com.squareup.workflow.legacy.Screen
import shadow.com.squareup.workflow.legacy.asLegacyScreen

/**
 * Renders [BlockedByBuyerFacingDisplayDialog] on the dialog layer and emits an output when
 * the seller charges or cancels.
 */
class BlockedByBuyerFacingDisplayWorkflow
/**
 * The money formatter is used only for the charge button label.
 */
@Inject constructor(private val moneyFormatter: Formatter<Money>) : StatelessWorkflow<
    BlockedByBuyerFacingDisplayProps,
    BlockedByBuyerFacingDisplayOutput,
    Map<PosLayering, @JvmWildcard Screen<*, *>>
    >() {

  override fun render(
    props: BlockedByBuyerFacingDisplayProps,
    context: RenderContext<Nothing, BlockedByBuyerFacingDisplayOutput>
  ): Map<PosLayering, Screen<*, *>> {
    // The dialog is wrapped with props.instance as its legacy screen key and placed under
    // PosLayering.DIALOG, so the returned map holds that single layer.
    return BlockedByBuyerFacingDisplayDialog(
        titleText = props.titleText,
        bodyText = props.bodyText,
        chargeText = PhraseModel(R.string.blocked_by_buyer_facing_display_charge).with(
            "total",
            moneyFormatter.format(props.chargeAmount).toString()
        ),
        onCharge = {
          context.actionSink.send(action {
            setOutput(BlockedByBuyerFacingDisplayOutput.ConfirmCharge)
          })
        },
        onCancel = {
          context.actionSink.send(action {
            setOutput(BlockedByBuyerFacingDisplayOutput.CallCancel)
          })
        }
    ).asLegacyScreen(props.instance)
        .toPosLayer(PosLayering.DIALOG)
  }
}
