/*
 * Flattens picker sections into display rows, keeping only items whose search text contains the
 * query, ignoring case. toRows picks one of three outcomes and hands row building to sections,
 * which uses the header helpers to put optional titles in front.
 */
package com.squareup.listpicker

import com.squareup.listpicker.ListPickerRowViewModel.Checkable
import com.squareup.listpicker.ListPickerRowViewModel.ListHeader
import com.squareup.listpicker.ListPickerRowViewModel.NoItems
import com.squareup.listpicker.ListPickerRowViewModel.NoSearchResults
import com.squareup.listpicker.ListPickerRowViewModel.SectionHeader
import com.squareup.listpicker.ListPickerRowViewModel.Selectable
import com.squareup.noho.CheckType
import com.squareup.ui.resources.TextModel

/**
 * Takes a list of sections and converts it into a list of separate rows for display
 */
internal fun List<ListPickerViewModelSection>.toRows(
  listHeader: TextModel<out CharSequence>?,
  noResultsLabel: TextModel<out CharSequence>,
  searchText: String,
  noItemsLabel: TextModel<out CharSequence>,
  checkType: CheckType
): List<ListPickerRowViewModel> {
  return when {
    // While searching, the list header is left out, and if nothing matches the result is a single
    // NoSearchResults row.
    searchText.isNotEmpty() -> {
      sections(searchText, checkType)
        .ifEmpty { listOf(NoSearchResults(noResultsLabel)) }
    }
    // With no query, every item matches, since any string contains the empty string. Sections
    // whose item lists are all empty give just the list header.
    this.isNotEmpty() -> {
      getListHeaderViewModel(listHeader) + sections(searchText, checkType)
    }
    else -> {
      // Reached only when there is no search text and no sections.
      listOf(NoItems(noItemsLabel))
    }
  }
}

private fun List<ListPickerViewModelSection>.sections(
  searchText: String,
  checkType: CheckType
): List<ListPickerRowViewModel> {
  // Checkable rows take the checkType passed in, not the checkType stored on their section.
  return flatMap { section ->
    val sectionItems = when (section) {
      is ListPickerViewModelSection.Checkable -> section.listItems
        .filter { it.searchText.contains(searchText, ignoreCase = true) }
        .map { Checkable(it, checkType) }
      is ListPickerViewModelSection.Selectable -> section.listItems
        .filter { it.searchText.contains(searchText, ignoreCase = true) }
        .map { Selectable(it) }
    }
    // Sections with matching rows are preceded by their header, if any
    if (sectionItems.isNotEmpty()) getSectionHeaderViewModel(section.title) + sectionItems else sectionItems
  }
}

/**
 * A null title adds no header row.
 */
private fun getSectionHeaderViewModel(
  title: TextModel<out CharSequence>?
) = title?.let { listOf(SectionHeader(title)) } ?: emptyList()

private fun getListHeaderViewModel(
  header: TextModel<out CharSequence>?
): List<ListHeader> = header?.let { listOf(ListHeader(header)) } ?: emptyList()
