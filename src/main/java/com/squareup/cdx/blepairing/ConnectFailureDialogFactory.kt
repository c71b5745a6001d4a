/*
 * Builds a non-cancelable single-button alert dialog from the first ConnectFailureScreen in a
 * stream of screens. The dialog uses a fixed failure title and the screen's message, and its OK
 * button calls onDismissClicked. The companion Binding passes this screen class and constructor to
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
 * Converts [ConnectFailureScreen] instances into single-button okay dialogs.
 */
class ConnectFailureDialogFactory(
  private val screens: Observable<Screen<*, *>>
) : DialogFactory {
  /**
   * The dialog is not cancelable, so the user leaves it through OK, which calls onDismissClicked.
   */
  override fun create(context: Context): Single<out Dialog> {
    // Only the first screen is used, so later emissions are ignored. An empty stream, or a screen
    // of another type, makes the Single fail.
    return screens
        .map { it.unwrapV2Screen as ConnectFailureScreen }
        .firstOrError()
        .map { screen ->
          ThemedAlertDialog.Builder(context)
              .setPositiveButton(
                  R.string.ok,
                  DialogInterface.OnClickListener { _, _ -> screen.onDismissClicked() }
              )
              .setTitle(R.string.ble_pairing_failed_title)
              .setMessage(screen.message)
              .setCancelable(false)
              .create()
        }
  }

  companion object Binding : AbstractWorkflowViewFactory.DialogBinding<ConnectFailureScreen> by AbstractWorkflowViewFactory.bindDialog(
      ConnectFailureScreen::class,
      ::ConnectFailureDialogFactory
  )
}
