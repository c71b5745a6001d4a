package com.squareup.listpicker

import com.squareup.noho.CheckType
import com.squareup.ui.resources.TextModel

/**
 * View model for the different row types in a list picker.
 */
sealed class ListPickerRowViewModel {
  /**
   * Check style defaults to radio, so callers wanting another style must pass a CheckType
   * explicitly.
   */
  data class Checkable(
    val item: ListPickerItem.Checkable,
    val checkType: CheckType = CheckType.RADIO
  ) : ListPickerRowViewModel()

  data class Selectable(val item: ListPickerItem.Selectable) : ListPickerRowViewModel()
  /**
   * Holds only a title, with no item to check or select.
   */
  data class SectionHeader(val title: TextModel<CharSequence>) : ListPickerRowViewModel()

  /**
   * A header that contains extra details about the contents of the list.
   */
  data class ListHeader(val header: TextModel<CharSequence>) : ListPickerRowViewModel()

  /** Shown instead of a list of items when the list contains no [ListPickerItem]s */
  data class NoItems(val label: TextModel<CharSequence>) : ListPickerRowViewModel()

  /** Shown instead of a list of items when search has no results */
  data class NoSearchResults(val label: TextModel<CharSequence>) : ListPickerRowViewModel()
}
