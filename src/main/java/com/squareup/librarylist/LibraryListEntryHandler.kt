/*
 * Declares the callbacks that a library list entry's view calls for taps on items, discounts,
 * custom amounts, item creation and item suggestions, plus a check for whether a catalog object is
 * enabled. CogsSelectedEntryData groups a selected catalog item with its related catalog data into
 * one value.
 */
package com.squareup.librarylist

import android.view.View
import android.widget.ImageView
import com.squareup.api.items.MenuCategory
import com.squareup.librarylist.itemsuggestions.ItemSuggestion
import com.squareup.protos.client.bills.Itemization
import com.squareup.shared.catalog.connectv2.models.CatalogComposition
import com.squareup.shared.catalog.connectv2.models.CatalogItemOption
import com.squareup.shared.catalog.connectv2.models.CatalogMeasurementUnit
import com.squareup.shared.catalog.models.CatalogItem
import com.squareup.shared.catalog.models.CatalogItemImage
import com.squareup.shared.catalog.models.CatalogItemModifierList
import com.squareup.shared.catalog.models.CatalogItemModifierOption
import com.squareup.shared.catalog.models.CatalogItemVariation
import com.squareup.shared.catalog.models.CatalogObjectType
import com.squareup.shared.catalog.models.CatalogTax
import com.squareup.shared.catalog.models.ItemModifierOverride
import com.squareup.shared.catalog.synthetictables.LibraryEntry

/**
 * Handles events triggered by a library list entry.
 */
interface LibraryListEntryHandler {

  /**
   * As a data class, two instances with equal fields compare equal. Only itemImageOrNull and
   * category may be null. The lists and maps are non-null but may be empty.
   */
  data class CogsSelectedEntryData(
    val item: CatalogItem,
    val itemImageOrNull: CatalogItemImage?,

    val backingDetails: Itemization.BackingDetails,

    val category: MenuCategory?,

    val measurementUnits: Map<String, CatalogMeasurementUnit>,

    val taxes: List<CatalogTax>,

    val variations: List<CatalogItemVariation>,
    val modifierLists: Map<CatalogItemModifierList, List<CatalogItemModifierOption>>,
    val modifierOverrides: Map<String, ItemModifierOverride>,
    val itemOptions: List<CatalogItemOption>,
    val compositions: List<CatalogComposition>
  )

  /**
   * Returns whether an entry of the type and id is enabled or not.
   */
  fun isEntryEnabled(catalogType: CatalogObjectType, objectId: String): Boolean

  /**
   * The thumbnail is nullable here, unlike in itemLongClicked, so implementations must handle a
   * click that comes without an ImageView.
   */
  fun itemClicked(itemThumbnail: ImageView?, libraryEntry: LibraryEntry, searchFilter: String)

  fun itemLongClicked(itemThumbnail: ImageView, libraryEntry: LibraryEntry, searchFilter: String)

  fun createNewLibraryItemClicked()

  fun customAmountClicked()

  /**
   * sourceView is a plain View rather than an ImageView, and useDiscountDrawable is passed through
   * as a flag chosen by the caller.
   */
  fun discountClicked(sourceView: View, libraryEntry: LibraryEntry, useDiscountDrawable: Boolean)

  /**
   * A suggestion is passed alone, with no LibraryEntry or thumbnail.
   */
  fun itemSuggestionClicked(itemSuggestion: ItemSuggestion)
}
