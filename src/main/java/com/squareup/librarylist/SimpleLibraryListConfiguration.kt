/*
 * Placeholders and suggestions come from the constructor, and the flags are fixed: no edit-items
 * button, no long clicks, category placeholders always shown; @JvmOverloads lets Java omit
 * suggestions, defaulting to empty.
 */
package com.squareup.librarylist

import com.squareup.librarylist.itemsuggestions.ItemSuggestion

/**
 * Library list configuration with fixed top-level placeholders and item suggestions.
 */
class SimpleLibraryListConfiguration @JvmOverloads constructor(
  override val topLevelPlaceholders: List<LibraryListConfiguration.Placeholder>,
  override val topLevelItemSuggestions: List<ItemSuggestion> = emptyList()
) : LibraryListConfiguration {
  override val canShowEditItemsButton: Boolean
    get() = false

  override val canAlwaysShowCategoryPlaceholders: Boolean
    get() = true

  override val canLongClickOnItem: Boolean
    get() = false
}
