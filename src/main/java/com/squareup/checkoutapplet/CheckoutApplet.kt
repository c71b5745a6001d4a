/*
 * Home applet for checkout that passes the workflow runner name and its bootstrap screen to the
 * workflow-driven applet base, and also acts as Home.
 */
package com.squareup.checkoutapplet

import com.squareup.applet.WorkflowHomeApplet
import com.squareup.checkout.v2.launcher.CheckoutAppletWorkflowRunner
import com.squareup.ui.main.Home
import com.squareup.ui.main.PosContainer
import dagger.Lazy

abstract class CheckoutApplet(container: Lazy<PosContainer>) :
  WorkflowHomeApplet(CheckoutAppletWorkflowRunner.NAME, CheckoutAppletBootstrapScreen, container),
  Home {

  companion object {
    const val INTENT_SCREEN_EXTRA = "CHECKOUT_APPLET"
  }
}
