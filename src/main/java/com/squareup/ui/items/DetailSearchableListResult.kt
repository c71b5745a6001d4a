/*
 * Lists the outcomes a detail searchable list can report to its caller: edit or create targets, a
 * conversion, a scanned barcode, or leaving the list. Because the class is sealed, a when over
 * these results can be exhaustive; cases that need data are data classes and the rest are
 * singleton objects.
 */
package com.squareup.ui.items

import com.squareup.api.items.Item

/**
 * The results that may come back from a detail searchable list workflow.
 */
sealed class DetailSearchableListResult {
  data class GoToEditItem(val itemId: String, val imageUrl: String?) : DetailSearchableListResult()
  data class GoToEditService(
    val serviceId: String,
    val imageUrl: String?
  ) : DetailSearchableListResult()

  data class GoToEditDiscount(val discountId: String) : DetailSearchableListResult()
  data class GoToEditResource(val resourceId: String) : DetailSearchableListResult()
  object GoToEditFavGrid : DetailSearchableListResult()

  /**
   * Carries the scanned text together with a list of item types.
   */
  data class GoToHandleScannedBarcode(
    val barcode: String,
    val itemTypes: List<Item.Type>
  ) : DetailSearchableListResult()

  object GoToCreateDiscount : DetailSearchableListResult()
  object GoToCreateItem : DetailSearchableListResult()
  object GoToCreateService : DetailSearchableListResult()
  object GoToCreateResource : DetailSearchableListResult()
  object GoToConvertItemToServiceOnDashboard : DetailSearchableListResult()
  object ExitList : DetailSearchableListResult()
}
