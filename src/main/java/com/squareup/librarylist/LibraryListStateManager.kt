package com.squareup.librarylist

import com.squareup.cogs.CatalogUpdateEvent
import com.squareup.librarylist.LibraryListConfiguration.Placeholder
import com.squareup.librarylist.LibraryListState.Filter
import com.squareup.shared.catalog.synthetictables.LibraryEntry
import io.reactivex.Observable
import shadow.flow.Flow

/**
 * Owns the state for the library list.
 */
interface LibraryListStateManager {

  /**
   * Exposes the checkout library list state as an Observable instead of a value read once, so
   * callers subscribe to it.
   */
  fun holder(): Observable<CheckoutLibraryListState>

  /**
   * True if the current state for the library list is top-level.
   */
  fun isTopLevel(): Boolean

  /**
   * One of the filters like favorites or itemized amounts has been selected, change state to
   * match.
   */
  fun setLibraryFilter(filter: Filter)

  /**
   * Return the current id of the top level category we're in.
   */
  val currentCategoryId: String?

  /**
   * Return the name of the top level category we're in.
   */
  val currentCategoryName: String?

  /**
   * True if the view was able to navigate back a level.
   */
  fun goBack(): Boolean

  /**
   * Return the current library filter for the state of this library list.
   */
  val libraryFilter: Filter

  /**
   * Tell the library list that one of its placeholders was clicked in the view.
   */
  fun placeholderClicked(placeholder: Placeholder, flow: Flow)

  /**
   * Builds a list of all top level library placeholders items.
   *
   * @param shouldHideRewardsAndGiftCards whether rewards and gift cards are hidden
   */
  fun buildAllItemsPlaceholders(shouldHideRewardsAndGiftCards: Boolean): List<Placeholder>

  /**
   * Builds a list of all top level category items placeholders.
   */
  fun buildCategoryPlaceholders(): List<Placeholder>

  /**
   * Builds a gift card placeholder.
   */
  fun buildGiftCardPlaceholder(shouldHideRewardsAndGiftCards: Boolean): List<Placeholder>

  /**
   * Called whenever COGS updates.
   */
  fun onCogsUpdate(event: CatalogUpdateEvent)

  /**
   * Set the library list to only display the contents of a single category.
   */
  fun setModeToSingleCategory(entry: LibraryEntry)
}
