/*
 * Wraps a TimePickerDialog and exposes it as a DialogInterface, forwarding show, the cancel
 * listener, cancel and dismiss to the wrapped dialog.
 */
package com.squareup.time.pickers

import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import com.squareup.sdk.reader.api.R

/**
 * A simple wrapper for [TimePickerDialog].
 */
class NativeTimePickerDialog (val dialog: TimePickerDialog) : DialogInterface {

  /**
   * Builds the wrapped dialog with the Widget_NativeTimePickerDialog style and passes the initial
   * hour, minute and clock format through.
   */
  constructor(
    context: Context,
    listener: TimePickerDialog.OnTimeSetListener,
    hourOfDay: Int,
    minute: Int,
    is24HourView: Boolean
  ) : this(
      TimePickerDialog(
          context,
          R.style.Widget_NativeTimePickerDialog,
          listener,
          hourOfDay,
          minute,
          is24HourView
      )
  )

  fun show() = dialog.show()

  fun setOnCancelListener(listener: DialogInterface.OnCancelListener) {
    dialog.setOnCancelListener(listener)
  }

  override fun cancel() = dialog.cancel()

  override fun dismiss() = dialog.dismiss()
}
