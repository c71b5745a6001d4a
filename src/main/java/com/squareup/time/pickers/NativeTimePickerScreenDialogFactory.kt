/*
 * Turns the first emitted screen into a native time-picker dialog whose set and cancel events call
 * that screen's own callbacks. Screens must carry NativeTimePickerDialogScreen data, or the casts
 * throw.
 */
package com.squareup.time.pickers

import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import io.reactivex.Observable
import io.reactivex.Single
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory
import shadow.com.squareup.workflow.DialogFactory
import shadow.com.squareup.workflow.legacy.Screen

class NativeTimePickerScreenDialogFactory(
  private val screens: Observable<out Screen<*, *>>
) : DialogFactory {

  override fun create(
    context: Context
  ): Single<out Dialog> {
    // Only the first screen is used; firstOrError fails the Single if the stream completes without
    // emitting.
    return screens.map { screen ->
      val timePicker = (screen.data as NativeTimePickerDialogScreen).nativeTimePickerProps
      val startTime = timePicker.startTime
      // The picker opens at the props' hour and minute, for example 14:30 gives hour 14, minute
      // 30.
      val nativeTimePicker = NativeTimePickerDialog(context,
          TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
            (screen.data as NativeTimePickerDialogScreen).onTimeSelected(hourOfDay, minute)
          }, startTime.hour, startTime.minute, timePicker.is24Hour)

      nativeTimePicker.setOnCancelListener(DialogInterface.OnCancelListener {
        (screen.data as NativeTimePickerDialogScreen).onCancel()
      })

      // The wrapped Android dialog is what the factory returns.
      nativeTimePicker.dialog
    }.firstOrError()
  }

  companion object : AbstractWorkflowViewFactory.DialogBinding by AbstractWorkflowViewFactory.bindDialog(
      NativeTimePickerDialogScreen::class, ::NativeTimePickerScreenDialogFactory
  )
}
