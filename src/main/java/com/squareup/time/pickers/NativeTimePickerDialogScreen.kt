/*
 * Holds the time-picker dialog's props plus cancel and hour-minute selection callbacks.
 */
package com.squareup.time.pickers

import shadow.com.squareup.workflow.legacy.V2Screen

data class NativeTimePickerDialogScreen(
  val nativeTimePickerProps: NativeTimePickerProps,
  val onCancel: () -> Unit,
  val onTimeSelected: (Int, Int) -> Unit
) : V2Screen
