/*
 * Runner contract for the checkout applet workflow, resolved from a Mortar scope by name.
 */
package com.squareup.checkout.v2.launcher

import com.squareup.checkout.v2.home.CheckoutAppletWorkflow
import com.squareup.checkout.v2.home.CheckoutAppletWorkflowOutput
import com.squareup.container.PosWorkflowRunner
import com.squareup.container.getWorkflowRunner
import shadow.mortar.MortarScope

interface CheckoutAppletWorkflowRunner : PosWorkflowRunner<CheckoutAppletWorkflowOutput> {
  fun startWorkflow()

  companion object {
    val NAME = CheckoutAppletWorkflow.NAME_FOR_RUNNER
    // Looks up the runner under NAME, the same name CheckoutApplet hands its base class, so both
    // reach one runner.
    fun get(scope: MortarScope): CheckoutAppletWorkflowRunner =
      getWorkflowRunner(scope, NAME)
  }
}
