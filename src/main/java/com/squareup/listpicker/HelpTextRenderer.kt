package com.squareup.listpicker

import com.squareup.ui.resources.TextModel

/**
 * With the default, render gives TextModel.empty, so no help text appears.
 */
interface HelpTextRenderer {
  /**
   * Allows selected items give information about the effects of the selection
   * in a displayed message.
   */
  fun render(
    allItems: List<ListPickerItem>,
    selectedItems: List<ListPickerItem>
  ): TextModel<CharSequence> =
    TextModel.empty
}
