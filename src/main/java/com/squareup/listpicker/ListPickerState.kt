package com.squareup.listpicker

/** Models the different states a list picker can be in */
sealed class ListPickerState {
  /** Loading the [ListPickerViewModel] */
  object LoadingViewModel : ListPickerState()

  /**
   * Displaying a fully-loaded list of items.
   *
   * @property searchText Current text in the search bar
   */
  data class Displaying(
    val listPickerViewModel: ListPickerViewModel,
    val searchText: String = ""
  ) : ListPickerState()
}
