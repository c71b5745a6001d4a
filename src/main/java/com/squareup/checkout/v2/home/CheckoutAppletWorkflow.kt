/*
 * Declares the checkout applet workflow, which takes no input, emits a data-free output and
 * renders screens keyed by PosLayering.
 */
package com.squareup.checkout.v2.home

import com.squareup.container.PosLayering
import shadow.com.squareup.workflow.Workflow
import shadow.com.squareup.workflow.legacy.Screen

interface CheckoutAppletWorkflow :
  Workflow<Unit, CheckoutAppletWorkflowOutput, Map<PosLayering, Screen<*, *>>> {
  companion object {
    /**
     * The class name serves as the runner's lookup name.
     */
    @JvmStatic
    val NAME_FOR_RUNNER: String = CheckoutAppletWorkflow::class.java.name
  }
}
