/*
 * Screen model for the card layout runner: the action bar title and up icon, the nested group
 * rendering, and the callback run on close.
 */
package com.squareup.noho.workflow.checkable

import com.squareup.noho.UpIcon
import com.squareup.ui.resources.TextModel
import shadow.com.squareup.workflow.legacy.V2Screen

data class CheckableGroupCardRendering(
  val title: TextModel<CharSequence>,
  val upIcon: UpIcon,
  val data: CheckableGroupRendering,
  val onClose: () -> Unit
) : V2Screen
