/*
 * Input for the checkable group card: its title, option labels, current selection and whether to
 * show a back arrow.
 */
package com.squareup.noho.workflow.checkable

import com.squareup.ui.resources.TextModel

data class CheckableGroupCardProps(
  val title: TextModel<CharSequence>,
  val useBackArrow: Boolean,
  val values: List<TextModel<CharSequence>>,
  val selection: CheckableGroupSelection
)
