package com.squareup.listpicker

import com.squareup.ui.resources.TextModel

/**
 * A class for wrapping and describing a [TextModel] title and optional description for items to
 * be displayed in a list picker. The [listItem] contains whatever object this [ListPickerItem] is
 * associated with, so it can be selected and returned if the choice is made.
 */
sealed class ListPickerItem {
  abstract val title: TextModel<CharSequence>
  /**
   * Typed Any, so callers must cast back to the type they supplied.
   */
  abstract val listItem: Any

  data class Selectable(
    override val title: TextModel<CharSequence>,
    override val listItem: Any,
    val searchText: String,
    val subtitle: TextModel<CharSequence>?,
    val isEnabled: Boolean = true
  ) : ListPickerItem()

  /**
   * Unlike Selectable, this variant carries its own selection state and no subtitle.
   */
  data class Checkable(
    override val title: TextModel<CharSequence>,
    override val listItem: Any,
    val searchText: String,
    val isSelected: Boolean,
    val isEnabled: Boolean = true
  ) : ListPickerItem()
}
