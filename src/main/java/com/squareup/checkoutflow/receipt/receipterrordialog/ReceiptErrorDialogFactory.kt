/*
 * Turns the first screen emitted by the stream into a one-button alert dialog, with texts resolved
 * against the given context; later emissions don't change a dialog already built.
 */
package com.squareup.checkoutflow.receipt.receipterrordialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import com.squareup.widgets.dialog.ThemedAlertDialog
import io.reactivex.Observable
import io.reactivex.Single
import javax.inject.Inject
import shadow.com.squareup.workflow.DialogFactory
import shadow.com.squareup.workflow.legacy.Screen
import shadow.com.squareup.workflow.legacy.unwrapV2Screen

class ReceiptErrorDialogFactory(
  private val screens: Observable<Screen>
) : DialogFactory {
  override fun create(context: Context): Single<out Dialog> = screens
      .take(1)
      .singleOrError()
      .map { it.unwrapV2Screen as ReceiptErrorDialogScreen }
      .map { screen ->
        ThemedAlertDialog.Builder(context)
            .setTitle(screen.title.evaluate(context))
            .setMessage(screen.message.evaluate(context))
            .setPositiveButton(
                screen.okayButtonText.evaluate(context),
                DialogInterface.OnClickListener { _, _ -> screen.onOkayClicked(Unit) }
            )
            .setCancelable(false)
            .create()
      }

  class Factory @Inject constructor() {
    fun create(screens: Observable<Screen>): ReceiptErrorDialogFactory =
      ReceiptErrorDialogFactory(screens)
  }
}
