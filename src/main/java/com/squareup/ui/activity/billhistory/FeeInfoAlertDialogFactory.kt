/*
 * Shows a themed alert whose title and message come from the given FeeLabels. The positive button
 * logs the pop-up Learn More event and then opens the fee URL in a browser. The negative button
 * only logs a dismiss event.
 */
package com.squareup.ui.activity.billhistory

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.squareup.sdk.reader.api.R
import com.squareup.util.BrowserLauncher
import com.squareup.widgets.dialog.ThemedAlertDialog
import javax.inject.Inject

open class FeeInfoAlertDialogFactory @Inject constructor(
  private val browserLauncher: BrowserLauncher,
  private val analytics: BillHistoryAnalytics
) {
  open fun showFeeInfoDialog(
    context: Context,
    labels: FeeLabels
  ) {
    ThemedAlertDialog.Builder(context)
        .setTitle(labels.titleId)
        .setMessage(labels.messageId)
        .setPositiveButton(R.string.fee_dialog_positive_button) { _, _ ->
          onLearnMoreTapped()
        }
        .setPositiveButtonBackground(R.drawable.noho_selector_primary_button_background)
        .setPositiveButtonTextColor(R.color.noho_color_selector_primary_button_text)
        .setNegativeButton(
            R.string.fee_dialog_negative_button
        ) { _, _ ->
          onDismissTapped()
        }
        .show()
  }

  /**
   * The analytics event is logged before the browser is launched. These handlers are internal and
   * marked VisibleForTesting, so they can be invoked without a dialog.
   */
  @VisibleForTesting internal fun onLearnMoreTapped() {
    analytics.tapFeeTransparencyAlertLearnMore()
    browserLauncher.launchBrowser(R.string.fee_url)
  }

  @VisibleForTesting internal fun onDismissTapped() {
    analytics.tapFeeTransparencyAlertDismiss()
  }
}
