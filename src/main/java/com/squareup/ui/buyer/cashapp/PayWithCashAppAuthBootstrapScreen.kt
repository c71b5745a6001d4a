/*
 * Bootstrap key whose registration starts the buyer flow workflow runner in Cash App payment
 * processing with the prepared payment. Its parent key is the supplied BuyerScope.
 */
package com.squareup.ui.buyer.cashapp

import com.squareup.container.BootstrapTreeKey
import com.squareup.externalpayments.paywithsquarecash.paymentauth.PreparedCashAppPayment
import com.squareup.ui.buyer.BuyerScope
import com.squareup.ui.buyer.BuyerScopeInput
import com.squareup.ui.buyer.workflow.BuyerFlowWorkflowRunner
import shadow.mortar.MortarScope

class PayWithCashAppAuthBootstrapScreen(
  private val buyerScope: BuyerScope,
  private val preparedCashAppPayment: PreparedCashAppPayment
) : BootstrapTreeKey() {

  override fun doRegister(scope: MortarScope) {
    BuyerFlowWorkflowRunner.get(scope).start(
        BuyerScopeInput.RunningCashAppPaymentProcessing(preparedCashAppPayment)
    )
  }

  override fun getParentKey(): BuyerScope = buyerScope
}
