/*
 * Declares three catalog queries. Each takes the list state and the top-level placeholders and
 * returns an RxJava Single, which emits exactly one CatalogQueryResult or an error.
 */
package com.squareup.librarylist

import com.squareup.librarylist.LibraryListConfiguration.Placeholder
import io.reactivex.Single

interface LibraryListSearcher {
  fun topLevelSearch(
    state: LibraryListState,
    topLevelPlaceholders: List<Placeholder>
  ): Single<CatalogQueryResult>

  fun searchByName(
    currentState: LibraryListState,
    topLevelPlaceholders: List<Placeholder>
  ): Single<CatalogQueryResult>

  fun readFromFilter(
    state: LibraryListState,
    topLevelPlaceholders: List<Placeholder>
  ): Single<CatalogQueryResult>
}
