package com.squareup.listpicker

import com.squareup.noho.CheckType
import com.squareup.noho.CheckType.RADIO
import com.squareup.ui.resources.TextModel

/**
 * Represents a Section in the List of items
 */
sealed class ListPickerViewModelSection {

  abstract val title: TextModel<CharSequence>?

  abstract val listItems: List<ListPickerItem>

  /**
   * Just a model a Section that contains ListPickerItem.Selectable items
   */
  data class Selectable(
    override val title: TextModel<CharSequence>? = null,
    override val listItems: List<ListPickerItem.Selectable>
  ) : ListPickerViewModelSection()

  /**
   * Model a Section that contains ListPickerItem.Checkable items
   */
  data class Checkable(
    override val title: TextModel<CharSequence>? = null,
    override val listItems: List<ListPickerItem.Checkable>,
    val checkType: CheckType = RADIO
  ) : ListPickerViewModelSection() {

    // Returns a new section in which every item whose listItem equals the selected one's has
    // isSelected flipped; other items are left as they are, and this section is not changed.
    internal fun updateSelection(selectedItem: ListPickerItem.Checkable): Checkable =
      copy(listItems = listItems.map {
        // Matching is on listItem rather than the whole item, so a copy with a different
        // isSelected still matches.
        if (selectedItem.listItem == it.listItem) {
          it.copy(isSelected = !it.isSelected)
        } else {
          it
        }
      })
  }
}
