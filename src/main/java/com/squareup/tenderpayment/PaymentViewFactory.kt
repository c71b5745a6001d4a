/*
 * A workflow view factory that also reports whether a screen key matches the select method key.
 */
package com.squareup.tenderpayment

import shadow.com.squareup.workflow.WorkflowViewFactory
import shadow.com.squareup.workflow.legacy.Screen

interface PaymentViewFactory : WorkflowViewFactory {
  fun matchesSelectMethodKey(screenKey: Screen.Key<*, *>): Boolean
}
