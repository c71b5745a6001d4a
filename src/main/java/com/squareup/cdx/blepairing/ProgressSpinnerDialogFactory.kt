/*
 * Builds a spinner dialog showing a ProgressSpinner screen's loading text. create reads the screen
 * stream, unwraps the first screen and builds a glass spinner dialog around its text, and the
 * Binding companion registers this factory for ProgressSpinner screens.
 */
package com.squareup.cdx.blepairing

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.squareup.register.widgets.GlassSpinner
import com.squareup.sdk.reader.api.R
import com.squareup.util.Views
import io.reactivex.Observable
import io.reactivex.Single
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory
import shadow.com.squareup.workflow.DialogFactory
import shadow.com.squareup.workflow.legacy.Screen
import shadow.com.squareup.workflow.legacy.unwrapV2Screen

class ProgressSpinnerDialogFactory(
  private val screens: Observable<Screen<*, *>>
) : DialogFactory {
  override fun create(context: Context): Single<out Dialog> {
    // Only the first screen is used, so later screens do not update the dialog. If the stream
    // completes empty, the Single fails.
    return screens.map<ProgressSpinner> { it.unwrapV2Screen }
        .firstOrError()
        .map { screen ->
          val dialog = GlassSpinner.createGlassSpinnerDialog(context)
          // The message view is looked up under the dialog window's decor view, and the !! throws
          // if the dialog has no window.
          Views.findById<TextView>(dialog.window!!.decorView, R.id.message).text = screen.loadingText
          dialog
        }
  }

  companion object Binding : AbstractWorkflowViewFactory.DialogBinding by
      AbstractWorkflowViewFactory.bindDialog(
          ProgressSpinner::class,
          ::ProgressSpinnerDialogFactory
      )
}
