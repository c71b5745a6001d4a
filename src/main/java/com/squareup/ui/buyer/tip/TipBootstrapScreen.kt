/*
 * A blocking bootstrap key under the given buyer scope that starts the buyer flow workflow in tip
 * mode when registered.
 */
package com.squareup.ui.buyer.tip

import com.squareup.container.BlockingBootstrapTreeKey
import com.squareup.ui.buyer.BuyerScope
import com.squareup.ui.buyer.BuyerScopeInput
import com.squareup.ui.buyer.workflow.BuyerFlowWorkflowRunner
import shadow.mortar.MortarScope

class TipBootstrapScreen(private val buyerScope: BuyerScope) : BlockingBootstrapTreeKey() {
  override val parentKey: BuyerScope
    get() = buyerScope

  override fun doRegister(scope: MortarScope) {
    // The runner is found in the registered scope and started with the RunningTip input.
    BuyerFlowWorkflowRunner.get(scope).start(BuyerScopeInput.RunningTip)
  }
}
