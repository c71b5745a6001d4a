/*
 * Bootstrap key nested under the given buyer scope; when its Mortar scope registers, it starts the
 * buyer flow runner in bill-signature mode.
 */
package com.squareup.ui.buyer.signature

import com.squareup.container.BootstrapTreeKey
import com.squareup.ui.buyer.BuyerScope
import com.squareup.ui.buyer.BuyerScopeInput
import com.squareup.ui.buyer.workflow.BuyerFlowWorkflowRunner
import shadow.mortar.MortarScope

class SignatureBootstrapScreen(private val buyerScope: BuyerScope) : BootstrapTreeKey() {
  override val parentKey: BuyerScope
    get() = buyerScope

  override fun doRegister(scope: MortarScope) {
    BuyerFlowWorkflowRunner.get(scope).start(BuyerScopeInput.RunningBillSignature)
  }
}
