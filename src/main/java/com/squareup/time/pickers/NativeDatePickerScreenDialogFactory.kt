/*
 * Builds an Android DatePickerDialog from the first screen on the screens stream. It takes the
 * start date, selectable range and callbacks from the screen's NativeDatePickerDialogScreen data.
 * The companion object binds this factory to that screen class.
 */
package com.squareup.time.pickers

import android.app.DatePickerDialog
import android.app.DatePickerDialog.OnDateSetListener
import android.app.Dialog
import android.content.Context
import com.squareup.sdk.reader.api.R.style.Theme_Noho_Dialog
import io.reactivex.Observable
import io.reactivex.Single
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory.Companion.bindDialog
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory.DialogBinding
import shadow.com.squareup.workflow.DialogFactory
import shadow.com.squareup.workflow.legacy.Screen

class NativeDatePickerScreenDialogFactory(
    private val screens: Observable<Screen<*, *>>
) : DialogFactory {

  /**
   * Only the first emitted screen is used. If the stream completes without emitting, the Single
   * fails instead of producing a dialog.
   */
  override fun create(context: Context): Single<out Dialog> =
      screens.map { screen ->
        val startDate = (screen.data as NativeDatePickerDialogScreen).nativeDatePickerProps.startDate
        // The listener passes the picker's year, zero-based month and day to onDateSelected as
        // received. For example, a March start date opens at month index 2.
        val dialog = DatePickerDialog(
            context,
            Theme_Noho_Dialog,
            OnDateSetListener { _, year, month, dayOfMonth ->
              (screen.data as NativeDatePickerDialogScreen).onDateSelected.invoke(year, month, dayOfMonth)
            },
            // DatePickerDialog months are zero-based.
            startDate.year, startDate.monthValue.minus(1), startDate.dayOfMonth
        )

        dialog.setOnCancelListener {
          (screen.data as NativeDatePickerDialogScreen).onCancel.invoke()
        }
        // The range limits are set after construction, directly on the inner DatePicker.
        dialog.datePicker.minDate = (screen.data as NativeDatePickerDialogScreen).minDate
        dialog.datePicker.maxDate = (screen.data as NativeDatePickerDialogScreen).maxDate
        dialog
      }.firstOrError()

  companion object : DialogBinding by bindDialog(
      NativeDatePickerDialogScreen::class, ::NativeDatePickerScreenDialogFactory
  )
}
