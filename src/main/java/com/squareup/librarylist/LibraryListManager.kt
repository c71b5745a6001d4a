/*
 * Exposes library list results as an RxJava Observable. The results are driven by navigation calls
 * (search, category, filter, placeholder, back) and by catalog update events. As a mortar Scoped,
 * it is tied to a scope's lifecycle.
 */
package com.squareup.librarylist

import com.squareup.cogs.CatalogUpdateEvent
import com.squareup.librarylist.LibraryListConfiguration.Placeholder
import com.squareup.shared.catalog.synthetictables.LibraryEntry
import io.reactivex.Observable
import shadow.mortar.Scoped

interface LibraryListManager : Scoped {
  val results: Observable<LibraryListResults>

  fun search(searchText: String)

  fun viewCategory(category: LibraryEntry)

  fun viewFilter(filter: LibraryListState.Filter)

  fun viewPlaceholder(placeholder: Placeholder)

  fun goBack()

  /**
   * Tell the Library List to update as needed from a COGS change.
   */
  fun catalogUpdate(event: CatalogUpdateEvent)
}
