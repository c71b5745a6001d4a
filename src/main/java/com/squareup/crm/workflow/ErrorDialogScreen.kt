package com.squareup.crm.workflow

import com.squareup.ui.resources.TextModel
import shadow.com.squareup.workflow.legacy.V2Screen

/**
 * A dialog screen for showing an error message with a cancel button and an optional retry button.
 */
data class ErrorDialogScreen(
  val title: TextModel<CharSequence>,
  val message: TextModel<CharSequence>,
  val showRetry: Boolean = false,
  val onRetry: () -> Unit = {},
  val onCancel: () -> Unit = {}
) : V2Screen
