package com.squareup.ui.activity

import com.squareup.ui.main.RegisterTreeKey
import javax.inject.Inject

/**
 * App-specific plumbing to create and display an [ActivityApplet] screen
 * hierarchy, along with flows within that hierarchy.
 */
interface ActivityAppletGateway {

  /** Bootstrap and display the initial Activity Applet screen. */
  fun activateInitialScreen()

  fun goToRestockOnItemizedRefundScreen(issueRefundScope: RegisterTreeKey)

  fun goToDisallowInventoryApiDialog(issueRefundScope: RegisterTreeKey)

  companion object {
    /** Key of the Intent extra naming the screen to open. */
    const val INTENT_SCREEN_EXTRA = "SALES_HISTORY"
  }

  /**
   * Used where no Activity Applet exists; every method throws UnsupportedOperationException, so
   * callers must not reach it.
   */
  class NoActivityAppletGateway @Inject constructor() : ActivityAppletGateway {
    override fun activateInitialScreen() = noActivityAppletAccess()

    override fun goToRestockOnItemizedRefundScreen(issueRefundScope: RegisterTreeKey) = noActivityAppletAccess()

    override fun goToDisallowInventoryApiDialog(issueRefundScope: RegisterTreeKey) = noActivityAppletAccess()

    /**
     * Returns Unit so the overrides can be expression bodies, but it never returns normally.
     */
    private fun noActivityAppletAccess() {
      throw UnsupportedOperationException(
          "Cannot launch the Activity Applet from device without an Activity Applet")
    }
  }
}
