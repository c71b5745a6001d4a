/*
 * Selects the checkout applet each time its scope is entered; leaving the scope does nothing.
 */
package com.squareup.checkoutapplet

import com.squareup.dagger.SingleIn
import javax.inject.Inject
import shadow.mortar.MortarScope
import shadow.mortar.Scoped

@SingleIn(CheckoutAppletScope::class)
class CheckoutAppletScopeRunner @Inject constructor(
  private val applet: CheckoutApplet
) : Scoped {
  override fun onEnterScope(scope: MortarScope) {
    applet.select()
  }

  override fun onExitScope() {
  }
}
