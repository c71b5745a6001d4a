/*
 * Carries the dialog's string resource ids, whether retry is offered, and the callbacks its
 * buttons invoke.
 */
package com.squareup.crm.settings.customersignup.errors

import androidx.annotation.StringRes
import shadow.com.squareup.workflow.legacy.V2Screen

data class ServerErrorDialogScreen(
  @StringRes val titleId: Int,
  @StringRes val messageId: Int,
  val isUpdateRetryable: Boolean,
  val onCancel: () -> Unit,
  val onRetry: () -> Unit
) : V2Screen
