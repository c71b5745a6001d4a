package com.squareup.listpicker

import com.squareup.ui.resources.TextModel

/**
 * Represents the current state of the list picker.
 */
sealed class ListPickerViewModel {
  /**
   * The action bar title text.
   */
  abstract val actionBarTitle: TextModel<CharSequence>

  /**
   * The empty text model contains UI information for displaying empty state.
   */
  data class Empty(
    override val actionBarTitle: TextModel<CharSequence>,
    val title: TextModel<CharSequence>,
    val subtitleSectionOne: TextModel<CharSequence>,
    val subtitleSectionTwo: TextModel<CharSequence>
  ) : ListPickerViewModel()


  /**
   * The data text model contains the actual selectable list items
   * and the information about how to render them.
   */
  sealed class Data(
    override val actionBarTitle: TextModel<CharSequence>
  ) : ListPickerViewModel() {
    /**
     * The text to display when there are no list items.
     */
    abstract val noItemsText: TextModel<CharSequence>

    /**
     * Indicates whether or not the list picker is in a search state or not.
     */
    abstract val searchModel: SearchViewModel

    /**
     * Optional text representing the list header.
     */
    abstract val listHeader: TextModel<CharSequence>?

    /**
     * The list of data view model sections that contains the actual list items.
     */
    abstract val sections: List<ListPickerViewModelSection>

    /**
     * Renders the help text of the list picker.
     */
    abstract val helpTextRenderer: HelpTextRenderer

    /**
     * A model for the list picker's single selection mode, users can
     * only select one item at a time.
     */
    data class SingleSelection constructor(
      override val actionBarTitle: TextModel<CharSequence>,
      override val helpTextRenderer: HelpTextRenderer = emptyHelpTextRenderer,
      override val noItemsText: TextModel<CharSequence>,
      override val searchModel: SearchViewModel,
      override val listHeader: TextModel<CharSequence>?,
      override val sections: List<ListPickerViewModelSection>
    ) : ListPickerViewModel.Data(actionBarTitle)


    /**
     * A model for the list picker's multiple selection mode where users
     * can select multiple checkable items in the list.
     */
    data class MultipleSelection constructor(
      override val actionBarTitle: TextModel<CharSequence>,
      override val helpTextRenderer: HelpTextRenderer = emptyHelpTextRenderer,
      override val noItemsText: TextModel<CharSequence>,
      override val searchModel: SearchViewModel,
      override val listHeader: TextModel<CharSequence>?,
      override val sections: List<ListPickerViewModelSection.Checkable>
    ) : Data(actionBarTitle) {
      /**
       * Updates the selections in each [ListPickerViewModelSection.Checkable] section
       * with the given [selectedItem].
       */
      fun updateSelections(selectedItem: ListPickerItem.Checkable): MultipleSelection {
        // Returns a new MultipleSelection and leaves this one unchanged, so any holder of the old
        // model still sees the old selections. Only sections is replaced. The title, help text,
        // empty text, search model and header carry over as they are.
        return copy(
            sections = sections.map {
              // Every section is handed the same selectedItem, because the code does not check
              // which section holds it. The map keeps the section count and order, so an empty
              // sections list stays empty.
              it.updateSelection(selectedItem)
            }
        )
      }

      /**
       * Iterates each [ListPickerViewModelSection] and maps them to a
       * list of [ListPickerItem.Checkable] with isSelected set to true.
       */
      fun selectedItems(): List<ListPickerItem.Checkable> =
        sections.flatMap { section: ListPickerViewModelSection ->
          (section as? ListPickerViewModelSection.Checkable)?.listItems?.filter { it.isSelected } ?: emptyList()
        }

      /**
       * Flat maps the [ListPickerViewModelSection] to a list of [ListPickerItem]s
       * across all sections.
       */
      fun allItems(): List<ListPickerItem> = sections.flatMap { it.listItems }
    }
  }

  /**
   * While in the search state, the user has the option to filter the items in the list picker
   * by typing a query into the search field. [hintText] contains the UI specs for the search field.
   * [noResultsText] contains the text that will be shown when there are no results matching the
   * query.
   *
   * If you do not want search enabled, use [SearchViewModel.Disabled].
   */
  sealed class SearchViewModel {

    /**
     * If you want to enable search, use [SearchViewModel.Enabled] with the correct hint and no
     * results text.
     */
    data class Enabled(
      /**
       * The hint text for the search field.
       */
      val hintText: TextModel<CharSequence>,

      /**
       * The text to present when the query does not match any items in the list.
       */
      val noResultsText: TextModel<CharSequence>
    ) : SearchViewModel()

    /**
     * Being an object, Disabled has a single instance with no hint or no-results text, so a plain
     * equality check or a when branch on it matches every disabled search model.
     */
    object Disabled : SearchViewModel()
  }
}
