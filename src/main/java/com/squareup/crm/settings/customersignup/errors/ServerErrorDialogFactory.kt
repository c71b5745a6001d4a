/*
 * Builds the server error alert dialog from the first screen the screens stream emits, which must
 * unwrap to a ServerErrorDialogScreen. Cancel always calls onCancel. When the update is retryable,
 * a Retry button calling onRetry is added, and a fixed retry message replaces the screen's
 * messageId.
 */
package com.squareup.crm.settings.customersignup.errors

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import androidx.annotation.StringRes
import com.squareup.sdk.reader.api.R
import com.squareup.widgets.dialog.ThemedAlertDialog
import io.reactivex.Observable
import io.reactivex.Single
import shadow.com.squareup.workflow.DialogFactory
import shadow.com.squareup.workflow.legacy.Screen
import shadow.com.squareup.workflow.legacy.unwrapV2Screen

class ServerErrorDialogFactory(
  private val screens: Observable<Screen>
) : DialogFactory {

  override fun create(context: Context): Single<out Dialog> {
    return screens
        .firstOrError()
        .map {
          // Later emissions are ignored. If the unwrapped screen is another type, the cast throws,
          // and the Single fails with a ClassCastException.
          createDialog(context, (it.unwrapV2Screen as ServerErrorDialogScreen))
        }
  }

  private fun createDialog(
    context: Context,
    screen: ServerErrorDialogScreen
  ): AlertDialog {
    val resources = context.resources

    val builder = ThemedAlertDialog.Builder(context)
        .setTitle(resources.getString(screen.titleId))
        .setMessage(resources.getString(getMessageId(screen)))
        .setNegativeButton(resources.getText(R.string.cancel)) { _, _ -> screen.onCancel() }

    if (screen.isUpdateRetryable) {
      builder.setPositiveButton(resources.getText(R.string.retry)) { _, _ -> screen.onRetry() }
    }

    return builder.create()
  }

  @StringRes
  private fun getMessageId(screen: ServerErrorDialogScreen): Int {
    return if (screen.isUpdateRetryable) {
      R.string.customer_signup_config_server_error_retry_now_message
    } else {
      screen.messageId
    }
  }
}
