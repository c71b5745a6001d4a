/*
 * Builds the Android alert dialog for a LoyaltySentStatusDialog screen. create reads one screen
 * from the shared stream and hands it to createDialog. createDialog shows a single message with
 * one themed positive button. That screen's onDone callback is the only way the dialog reports
 * back.
 */
package com.squareup.loyalty.enrollment

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import com.squareup.sdk.reader.api.R
import com.squareup.widgets.dialog.ThemedAlertDialog
import io.reactivex.Observable
import io.reactivex.Single
import shadow.com.squareup.workflow.DialogFactory
import shadow.com.squareup.workflow.legacy.Screen
import shadow.com.squareup.workflow.legacy.unwrapV2Screen

class LoyaltySentStatusDialogFactory(
  private val screens: Observable<Screen>
) : DialogFactory {

  override fun create(context: Context): Single<Dialog> {
    // Only the first emitted screen is used, so later emissions never update an open dialog; an
    // empty stream makes singleOrError fail, and a screen of another type fails the cast inside
    // map.
    return screens.take(1)
        .singleOrError()
        .map { screen -> createDialog(context, screen.unwrapV2Screen as LoyaltySentStatusDialog) }
  }

  /**
   * The button and cancel listeners capture screen, so each dialog calls back to the screen it was
   * built from.
   */
  private fun createDialog(
    context: Context,
    screen: LoyaltySentStatusDialog
  ): AlertDialog {
    // Both confirming and cancelling the dialog finish it through onDone.
    return ThemedAlertDialog.Builder(context)
        .setMessage(R.string.loyalty_sent_status_dialog_title)
        .setPositiveButtonBackground(R.drawable.noho_selector_primary_button_background)
        .setPositiveButtonTextColor(R.color.noho_color_selector_primary_button_text)
        .setPositiveButton(
            R.string.loyalty_sent_status_dialog_ok,
            DialogInterface.OnClickListener { _, _ -> screen.onDone() }
        )
        .setOnCancelListener(DialogInterface.OnCancelListener { screen.onDone() })
        .create()
  }
}
