package com.squareup.checkoutflow.core.selectpaymentmethod

import shadow.com.squareup.workflow.legacy.Screen

/**
 * Screen key for the split tender warning dialog.
 */
object SplitTenderWarningDialog {
  /**
   * Exposed as a static field so Java callers read KEY directly.
   */
  @JvmField
  val KEY = Screen.Key<Unit, SplitTenderWarningDismissed>(SplitTenderWarningDialog)

  /**
   * Carries no data; only signals that the dialog was dismissed.
   */
  object SplitTenderWarningDismissed
}
