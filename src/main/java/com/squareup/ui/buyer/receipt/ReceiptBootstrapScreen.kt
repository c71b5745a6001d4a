/*
 * Serves as a Mortar tree key for the bill receipt screen. When its scope registers, it starts the
 * buyer flow workflow runner in the running-bill-receipt state. It forwards every constructor
 * value except the buyer scope, which serves only as the parent key.
 */
package com.squareup.ui.buyer.receipt

import com.squareup.CountryCode
import com.squareup.cardreader.CardReaderId
import com.squareup.container.BootstrapTreeKey
import com.squareup.payment.PaymentReceipt
import com.squareup.ui.buyer.BuyerScope
import com.squareup.ui.buyer.BuyerScopeInput
import com.squareup.ui.buyer.PaymentExempt
import com.squareup.ui.buyer.workflow.BuyerFlowWorkflowRunner
import shadow.mortar.MortarScope

class ReceiptBootstrapScreen(
  private val buyerScope: BuyerScope,
  private val uniqueKey: String,
  private val receipt: PaymentReceipt,
  private val merchantCountryCode: CountryCode,
  private val showLanguageSelection: Boolean,
  private val displayName: String?,
  private val mostRecentActiveCardReaderId: CardReaderId?,
  private val supportsSms: Boolean,
  private val autoReceiptCompleteTimeout: Long?,
  private val businessName: String,
  private val isPaymentComplete: Boolean,
  private val canClickAnywhereToContinue: Boolean,
  private val showCustomerButton: Boolean
) : BootstrapTreeKey(), PaymentExempt {
  /**
   * Places this key under the buyer scope in the key tree.
   */
  override fun getParentKey(): BuyerScope = buyerScope

  /**
   * The arguments below are positional, and several neighbours share a type, such as the run of
   * Booleans. Swapping two of them would still compile but feed the wrong setting, so keep this
   * order in step with RunningBillReceipt's parameters.
   */
  override fun doRegister(scope: MortarScope) {
    BuyerFlowWorkflowRunner[scope].start(
      BuyerScopeInput.RunningBillReceipt(
        uniqueKey,
        receipt,
        merchantCountryCode,
        showLanguageSelection,
        displayName,
        mostRecentActiveCardReaderId,
        supportsSms,
        autoReceiptCompleteTimeout,
        businessName,
        isPaymentComplete,
        canClickAnywhereToContinue,
        showCustomerButton
      )
    )
  }
}
