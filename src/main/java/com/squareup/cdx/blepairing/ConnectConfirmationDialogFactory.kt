/*
 * Builds a non-cancelable two-button alert dialog from the first ConnectConfirmationScreen in a
 * stream of screens. The OK button calls onConfirmClicked, and the wrong-reader button calls
 * onWrongReaderClicked. The companion Binding passes the screen class and this constructor to
 * bindDialog.
 */
package com.squareup.cdx.blepairing

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import com.squareup.sdk.reader.api.R
import com.squareup.widgets.dialog.ThemedAlertDialog
import io.reactivex.Observable
import io.reactivex.Single
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory
import shadow.com.squareup.workflow.DialogFactory
import shadow.com.squareup.workflow.legacy.Screen
import shadow.com.squareup.workflow.legacy.unwrapV2Screen

/**
 * Converts [ConnectConfirmationScreen] instances into positive/negative confirmation dialogs.
 */
class ConnectConfirmationDialogFactory(
  private val screens: Observable<Screen<*, *>>
) : DialogFactory {
  /**
   * Only the first screen is used, so later emissions with a new title, message or callbacks never
   * change a dialog that has already been built. If the stream completes without emitting, the
   * Single fails.
   */
  override fun create(context: Context): Single<out Dialog> {
    // The cast throws if the unwrapped screen has another type, and map turns that into an error
    // on the returned Single.
    return screens
        .map { it.unwrapV2Screen as ConnectConfirmationScreen }
        .firstOrError()
        .map { screen ->
          ThemedAlertDialog.Builder(context)
              .setPositiveButton(
                  R.string.ok,
                  DialogInterface.OnClickListener { _, _ -> screen.onConfirmClicked() }
              )
              .setNegativeButton(
                  R.string.pairing_confirmation_wrong_reader,
                  DialogInterface.OnClickListener { _, _ -> screen.onWrongReaderClicked() }
              )
              .setTitle(screen.title)
              .setMessage(screen.message)
              .setVerticalButtonOrientation()
              .setCancelable(false)
              .create()
          }
    }

  /**
   * With setCancelable(false) on the dialog, the back key and outside touches do not dismiss it,
   * so the user has to pick one of the two buttons.
   */
  companion object Binding : AbstractWorkflowViewFactory.DialogBinding<ConnectConfirmationScreen> by AbstractWorkflowViewFactory.bindDialog(
      ConnectConfirmationScreen::class,
      ::ConnectConfirmationDialogFactory
  )
}
