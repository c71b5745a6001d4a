/*
 * Sealed set of results the picker can emit: one item chosen, several chosen, or cancellation.
 */
package com.squareup.listpicker

sealed class ListPickerOutput {
  data class ListItemSelected(val item: ListPickerItem) : ListPickerOutput()

  data class MultipleListItemsSelected(val item: List<ListPickerItem>) :
      ListPickerOutput()

  object Cancel : ListPickerOutput()
}
