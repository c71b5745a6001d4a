/*
 * Screen state that CheckableGroupLayoutRunner passes to its recycler; the default empty list
 * shows no rows.
 */
package com.squareup.noho.workflow.checkable

import com.squareup.noho.CheckType
import com.squareup.ui.resources.TextModel
import shadow.com.squareup.workflow.legacy.V2Screen

data class CheckableGroupRendering(
  val rows: List<RowData> = listOf()
) : V2Screen {

  /**
   * When the row is clicked, onCheckChanged receives the opposite of the row's current checked
   * state.
   */
  data class RowData(
    val text: TextModel<CharSequence>,
    val checkType: CheckType,
    val checked: Boolean,
    val onCheckChanged: (Boolean) -> Unit
  )
}
