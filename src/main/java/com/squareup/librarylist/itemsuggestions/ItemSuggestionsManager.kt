package com.squareup.librarylist.itemsuggestions

/**
 * Marking and deleting identify a suggestion only by its name, not by the whole ItemSuggestion.
 */
interface ItemSuggestionsManager {
  /**
   * Top level item suggestions shown on the library page.
   */
  fun getTopLevelItemSuggestions(): List<ItemSuggestion>

  /**
   * Item suggestions category, if any.
   */
  fun getItemSuggestionsCategory(): ItemSuggestionCategory?

  /**
   * Mark the given item suggestion as saved to the user's library page.
   */
  fun markItemSuggestionAsSaved(suggestionName: String)

  /**
   * Delete the given suggestion.
   */
  fun deleteItemSuggestion(suggestionName: String)
}
