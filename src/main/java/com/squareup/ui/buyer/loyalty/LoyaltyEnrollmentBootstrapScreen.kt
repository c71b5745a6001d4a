/*
 * Declares a bootstrap tree key under BuyerScope that needs no payment. Registering it starts the
 * buyer flow workflow in loyalty enrollment mode with the given props.
 */
package com.squareup.ui.buyer.loyalty

import com.squareup.container.BootstrapTreeKey
import com.squareup.loyalty.enrollment.LoyaltyEnrollmentProps
import com.squareup.ui.buyer.BuyerScope
import com.squareup.ui.buyer.BuyerScopeInput
import com.squareup.ui.buyer.PaymentExempt
import com.squareup.ui.buyer.workflow.BuyerFlowWorkflowRunner
import shadow.mortar.MortarScope

/**
 * A pseudo-screen that only starts loyalty enrollment in the buyer flow workflow.
 */
class LoyaltyEnrollmentBootstrapScreen(
  buyerScope: BuyerScope,
  private val loyaltyEnrollmentProps: LoyaltyEnrollmentProps
) : BootstrapTreeKey(), PaymentExempt {

  override val parentKey: BuyerScope = buyerScope

  /**
   * Runs when the key is registered, and uses the runner found in that same Mortar scope.
   */
  override fun doRegister(scope: MortarScope) {
    BuyerFlowWorkflowRunner.get(scope).start(BuyerScopeInput.RunningLoyaltyEnrollment(loyaltyEnrollmentProps))
  }
}
