/*
 * Describes what a list picker screen shows: either an empty state or a picker with rows, search
 * and an action bar button. Both variants pass their title and cancel callback to the sealed base,
 * so a renderer can switch exhaustively on the subtype.
 */
package com.squareup.listpicker

import com.squareup.ui.resources.TextModel
import shadow.com.squareup.workflow.text.WorkflowEditableText

sealed class ScreenData(
  open val actionBarTitle: TextModel<CharSequence>,
  open val cancelSelected: () -> Unit
) {

  data class EmptyStateScreen(
    override val actionBarTitle: TextModel<CharSequence>,
    val title: TextModel<CharSequence>,
    val subtitleSectionOne: TextModel<CharSequence>,
    val subtitleSectionTwo: TextModel<CharSequence>,
    override val cancelSelected: () -> Unit
  ) : ScreenData(actionBarTitle, cancelSelected)

  /**
   * helpText defaults to TextModel.empty; itemSelected receives a single ListPickerItem, while
   * itemsSelected takes no argument.
   */
  data class PickerScreen(
    override val actionBarTitle: TextModel<CharSequence>,
    val helpText: TextModel<CharSequence> = TextModel.empty,
    val allowMultiSelection: Boolean,
    val actionBarButtonEnabled: Boolean,
    val actionBarButtonLabel: TextModel<CharSequence>,
    val searchModel: ListPickerViewModel.SearchViewModel,
    val searchText: WorkflowEditableText?,
    val rows: List<ListPickerRowViewModel>,
    val itemSelected: (ListPickerItem) -> Unit,
    val itemsSelected: () -> Unit,
    override val cancelSelected: () -> Unit
  ) : ScreenData(actionBarTitle, cancelSelected)
}
