/*
 * Builds a non-cancelable alert dialog from the first screen emitted by the screens stream and
 * wires its buttons to that screen's callbacks. The companion object registers this factory for
 * ErrorDialogScreen.
 */
package com.squareup.crm.workflow

import android.app.Dialog
import android.content.Context
import com.squareup.sdk.reader.api.R
import com.squareup.widgets.dialog.ThemedAlertDialog
import io.reactivex.Observable
import io.reactivex.Single
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory
import shadow.com.squareup.workflow.DialogFactory
import shadow.com.squareup.workflow.legacy.Screen
import shadow.com.squareup.workflow.legacy.unwrapV2Screen

class ErrorDialogFactory(
  private val screens: Observable<Screen>
) : DialogFactory {

  /**
   * Only the first emission is used; an empty stream makes the Single fail with
   * NoSuchElementException.
   */
  override fun create(context: Context): Single<out Dialog> =
    screens.firstOrError().map {
      // The cast throws if the unwrapped screen is of any other type, which fails the Single.
      val screen = it.unwrapV2Screen as ErrorDialogScreen
      ThemedAlertDialog.Builder(context).run {
        setTitle(screen.title.evaluate(context))
        setMessage(screen.message.evaluate(context))
        if (screen.showRetry) {
          setPositiveButton(R.string.retry) { _, _ -> screen.onRetry() }
          setPositiveButtonBackground(R.drawable.noho_selector_primary_button_background)
          setPositiveButtonTextColor(R.color.noho_color_selector_primary_button_text)
        }
        setNegativeButton(R.string.cancel) { _, _ -> screen.onCancel() }
        // The user then leaves the dialog through the Cancel or Retry button.
        setCancelable(false)
        create()
      }
    }

  companion object : AbstractWorkflowViewFactory.DialogBinding by AbstractWorkflowViewFactory.bindDialog(
      ErrorDialogScreen::class, ::ErrorDialogFactory
  )
}
