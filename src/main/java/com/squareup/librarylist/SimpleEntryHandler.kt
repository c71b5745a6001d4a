/*
 * Turns taps on library entries into one stream of LibraryEntryAction values that subscribers read
 * from libraryEntryAction. Taps and long taps on items both emit Item, discount taps emit Discount
 * and custom-amount taps emit CustomAmount, while the create-item and suggestion callbacks emit
 * nothing. Because a PublishRelay only delivers to current subscribers, taps made before anyone
 * subscribes are dropped.
 */
package com.squareup.librarylist

import android.view.View
import android.widget.ImageView
import com.jakewharton.rxrelay2.PublishRelay
import com.squareup.librarylist.itemsuggestions.ItemSuggestion
import com.squareup.shared.catalog.models.CatalogObjectType
import com.squareup.shared.catalog.synthetictables.LibraryEntry
import io.reactivex.Observable

/**
 * Handles events when the user taps on items in the library page grid view.
 */
class SimpleEntryHandler : LibraryListEntryHandler {
  /**
   * Sealed, so a subscriber's when over the three actions can be exhaustive.
   */
  sealed class LibraryEntryAction {
    data class Item(val libraryEntry: LibraryEntry) : LibraryEntryAction()
    data class Discount(
      val sourceView: View,
      val libraryEntry: LibraryEntry,
      val useDiscountDrawable: Boolean
    ) : LibraryEntryAction()
    object CustomAmount : LibraryEntryAction()
  }

  private val libraryEntryRelay: PublishRelay<LibraryEntryAction> = PublishRelay.create()
  /**
   * Exposed as Observable so outside code can only listen, never push actions.
   */
  val libraryEntryAction: Observable<LibraryEntryAction> = libraryEntryRelay

  override fun itemClicked(
    itemThumbnail: ImageView?,
    libraryEntry: LibraryEntry,
    searchFilter: String
  ) {
    libraryEntryRelay.accept(LibraryEntryAction.Item(libraryEntry))
  }

  /**
   * Every catalog type and object id is reported as enabled.
   */
  override fun isEntryEnabled(
    catalogType: CatalogObjectType,
    objectId: String
  ): Boolean = true

  /**
   * Emits the same Item as a plain tap, so subscribers cannot tell the two apart.
   */
  override fun itemLongClicked(
    itemThumbnail: ImageView,
    libraryEntry: LibraryEntry,
    searchFilter: String
  ) {
    libraryEntryRelay.accept(LibraryEntryAction.Item(libraryEntry))
  }

  override fun createNewLibraryItemClicked() {
  }

  override fun discountClicked(
    sourceView: View,
    libraryEntry: LibraryEntry,
    useDiscountDrawable: Boolean
  ) {
    libraryEntryRelay.accept(
        LibraryEntryAction.Discount(
            sourceView,
            libraryEntry,
            useDiscountDrawable
        )
    )
  }

  override fun itemSuggestionClicked(itemSuggestion: ItemSuggestion) {
  }

  override fun customAmountClicked() {
    libraryEntryRelay.accept(LibraryEntryAction.CustomAmount)
  }
}
