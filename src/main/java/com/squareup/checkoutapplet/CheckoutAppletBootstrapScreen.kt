/*
 * Bootstrap key nested under CheckoutAppletScope that starts the checkout workflow when it
 * registers in a scope.
 */
package com.squareup.checkoutapplet

import com.squareup.checkout.v2.launcher.CheckoutAppletWorkflowRunner
import com.squareup.container.BootstrapTreeKey
import shadow.mortar.MortarScope

object CheckoutAppletBootstrapScreen : BootstrapTreeKey() {
  override val parentKey: CheckoutAppletScope
    get() = CheckoutAppletScope

  /**
   * Depends on the runner being reachable from this scope, which CheckoutAppletScope.buildScope
   * arranges.
   */
  override fun doRegister(scope: MortarScope) {
    CheckoutAppletWorkflowRunner.get(scope).startWorkflow()
  }
}
