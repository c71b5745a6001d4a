package com.squareup.ui.items

import shadow.com.squareup.cycler.DataSource

/**
 * Passing only the filtered source makes both fields the same instance.
 */
data class DetailSearchableListData(
  val filteredListData: DataSource<DetailSearchableObject>,
  /** Defaults to [filteredListData] when no separate unfiltered source is given. */
  val unfilteredListData: DataSource<DetailSearchableObject> = filteredListData
)
