/*
 * Pairs date picker settings with callbacks for a chosen date and year visibility, for removal and
 * for closing, as one screen.
 */
package com.squareup.register.widgets

import org.threeten.bp.LocalDate
import shadow.com.squareup.workflow.legacy.V2Screen

internal data class NohoDatePickerDialogScreen(
  val state: NohoDatePickerDialogProps,
  val onUpdate: (newDate: LocalDate, showsYear: Boolean) -> Unit,
  val onRemove: () -> Unit,
  val onClose: () -> Unit
) : V2Screen
