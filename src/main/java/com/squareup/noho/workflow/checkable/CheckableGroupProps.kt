/*
 * Input for a checkable group: the text of each value and a CheckableGroupSelection.
 */
package com.squareup.noho.workflow.checkable

import com.squareup.ui.resources.TextModel

data class CheckableGroupProps(
  val values: List<TextModel<CharSequence>>,
  val selection: CheckableGroupSelection
)
