/*
 * Logs one fixed-name ClickEvent through the injected Analytics for each fee-transparency tap: one
 * on the transaction screen and two on the fee pop-up.
 */
package com.squareup.ui.activity.billhistory

import com.squareup.analytics.Analytics
import com.squareup.analytics.event.ClickEvent
import javax.inject.Inject

open class BillHistoryAnalytics @Inject constructor(
  private val analytics: Analytics
) {
  open fun tapFeeTransparencyLearnMore() {
    analytics.logEvent(ClickEvent("In-App Fee Transparency: Transaction: Learn More"))
  }

  /**
   * FeeInfoAlertDialogFactory calls this from its negative button.
   */
  open fun tapFeeTransparencyAlertDismiss() {
    analytics.logEvent(ClickEvent("In-App Fee Transparency: Pop-up: Dismiss"))
  }

  open fun tapFeeTransparencyAlertLearnMore() {
    analytics.logEvent(ClickEvent("In-App Fee Transparency: Pop-up: Learn More"))
  }
}
