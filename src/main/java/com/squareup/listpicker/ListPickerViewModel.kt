package com.squareup.listpicker

/**
 * Data class to display elements in a list picker.
 *
 * @property[allItems] All items contained in the picker.
 * @property[title] The title of the list picker.
 * @property[helpText] Optional static contextual information to display to the user above the list.
 * @property[selectAll] Optional Select All / Deselect All entry.
 * @property[selectedItems] Currently selected items
 * @property[selectType] The selection behavior to apply to the items in the list.
 * @property[helpTextRenderer] Dynamic contextual information to display to the user above the list.
 * @property[noItemsText] Text that will display if the list is empty.
 * @property[noSearchResultsText] Text that will display if search yields no results.
 * @property[showOptionsInCenter] Set to true if the options need to be in the center.
 * @property[closeScreenOnSelection] Set to false if the screen does not need to be dismissed on
 *   selection.
 * @property[additionalButton] Optional additional button in the title bar.
 * @property[errorScreenClickListener] Handles clicks on the retry message of the error screen.
 */
data class ListPickerViewModel(
  val allItems: List<ListPickerItem>,
  val title: String,
  val helpText: String? = null,
  val selectAll: ListPickerItem? = null,
  val selectedItems: List<String> = emptyList(),
  val selectType: ListPickerSelectType = ListPickerSelectType.SINGLE_SELECT,
  val helpTextRenderer: HelpTextRenderer = emptyHelpTextRenderer,
  val noItemsText: String? = null,
  val noSearchResultsText: String? = null,
  val showOptionsInCenter: Boolean = false,
  val closeScreenOnSelection: Boolean = true,
  val additionalButton: AdditionalButton? = null,
  val errorScreenClickListener: ErrorScreenClickListener? = null
)

/** Uses the interface's default rendering. */
private val emptyHelpTextRenderer = object : HelpTextRenderer {}
