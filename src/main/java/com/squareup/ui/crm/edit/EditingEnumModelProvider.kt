/*
 * Builds one static list picker model for the enum attribute being edited, marking each option
 * checked when its value is in the given selection. The state's phase must be EditingEnum, or
 * every cast throws ClassCastException. All options go into a single checkable section. The picker
 * allows one or many choices according to the enum's allowMultiple flag.
 */
package com.squareup.ui.crm.edit

import com.squareup.listpicker.ListPickerItem
import com.squareup.listpicker.ListPickerModelProvider
import com.squareup.listpicker.ListPickerViewModel
import com.squareup.listpicker.ListPickerViewModelSection
import com.squareup.sdk.reader.api.R
import com.squareup.ui.crm.edit.EditCustomerState.Phase.EditingEnum
import com.squareup.ui.resources.FixedText
import com.squareup.ui.resources.ResourceString
import io.reactivex.Observable

internal class EditingEnumModelProvider(
    private val state: EditCustomerState,
    private val selectedValues: Set<String>
) : ListPickerModelProvider {

  override fun provide(): Observable<ListPickerViewModel> {
    // Each option's value serves as its text, key and search content, so two equal values would
    // give two items with the same key.
    val enumValues = (state.phase as EditingEnum)
        .selectedEnum
        .allValues
        .map { item ->
          ListPickerItem.Checkable(
              text = FixedText(item),
              key = item,
              searchContent = item,
              isChecked = selectedValues.contains(item)
          )
        }
    val section = ListPickerViewModelSection.Checkable(items = enumValues)

    val viewModel = if ((state.phase as EditingEnum).selectedEnum.allowMultiple) {
      ListPickerViewModel.Data.MultipleSelection(
          title = FixedText((state.phase as EditingEnum).selectedEnum.name),
          searchViewModel = ListPickerViewModel.SearchViewModel.Disabled,
          noResults = ResourceString(R.string.list_picker_no_items),
          sections = listOf(section)
      )
    } else {
      ListPickerViewModel.Data.SingleSelection(
          title = FixedText((state.phase as EditingEnum).selectedEnum.name),
          searchViewModel = ListPickerViewModel.SearchViewModel.Disabled,
          noResults = ResourceString(R.string.list_picker_no_items),
          sections = listOf(section)
      )
    }
    // Emits once, so the model doesn't change if the selection changes later.
    return Observable.just<ListPickerViewModel>(viewModel)
  }
}
