/*
 * Declares the contract for a workflow that takes signature and receipt settings plus capability
 * flags as props, renders screens keyed by layer, and emits either updated settings or an exit
 * signal.
 */
package com.squareup.checkoutflow.settings.signaturereceipt

import com.squareup.checkoutflow.settings.signature.SignatureSettings
import com.squareup.container.PosLayering
import com.squareup.protos.common.Money
import shadow.com.squareup.workflow.Workflow
import shadow.com.squareup.workflow.legacy.Screen

interface SignatureReceiptSettingsWorkflow : Workflow<
    SignatureReceiptSettingsWorkflow.SignatureReceiptSettingsProps,
    SignatureReceiptSettingsWorkflow.SignatureReceiptSettingsOutput,
    Map<PosLayering, Screen<*, *>>> {

  /**
   * [SignatureReceiptSettingsWorkflow]'s input.
   */
  data class SignatureReceiptSettingsProps(
    val signatureSettings: SignatureSettings,
    val skipReceiptScreenSettings: SkipReceiptSettings,
    val canDisableSignature: Boolean,
    val canSkipSigForSmallPayments: Boolean,
    val receiptPrinterStatus: ReceiptPrinterStatus,
    val canUseItemizedAuthSlips: Boolean,
    val tipSettingsAvailable: Boolean,
    val skipSignatureOverAmountValue: Money
  ) {
    /**
     * Either holds the current skip-receipt choice, or is Unavailable when there is no such choice
     * to offer.
     */
    sealed class SkipReceiptSettings {
      data class Available(val skipReceipt: Boolean) : SkipReceiptSettings()
      object Unavailable : SkipReceiptSettings()
    }
  }

  /**
   * [SignatureReceiptSettingsWorkflow]'s output.
   */
  sealed class SignatureReceiptSettingsOutput {
    /**
     * skipReceipt is a plain non-null Boolean, so an update must supply a value even when the
     * props held Unavailable.
     */
    data class UpdateSettings(
      val signatureSettings: SignatureSettings,
      val skipReceipt: Boolean
    ) : SignatureReceiptSettingsOutput()

    /**
     * Carries no data, so every exit is the same singleton instance.
     */
    object Exit : SignatureReceiptSettingsOutput()
  }
}
