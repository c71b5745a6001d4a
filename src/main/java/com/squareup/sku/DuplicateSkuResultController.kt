package com.squareup.sku

import com.squareup.api.items.Item
import com.squareup.shared.catalog.synthetictables.ItemVariationLookupTableReader.SkuLookupInfo
import com.squareup.util.Optional

import io.reactivex.Observable

import javax.inject.Inject

interface DuplicateSkuResultController {

  /** Get a list of variations with the duplicate SKU. */
  fun variationsWithDuplicateSku(): Observable<List<SkuLookupInfo>>

  /** Emit the selection of the item. */
  fun variationSelection(): Observable<Optional<VariationSelection>>

  /** Called when we should show the duplicate SKU result */
  fun showDuplicateSkuResult(variationsWithDuplicateSku: List<SkuLookupInfo>)

  /**
   * Called when a variation is selected on the duplicate SKU result screen.
   */
  fun onVariationSelectedOnDuplicateSkuResultScreen(
    itemName: String,
    itemId: String,
    variationId: String,
    type: Item.Type
  )

  /** Called when back is pressed on the duplicate SKU result screen. */
  fun onBackPressedOnDuplicateSkuResultScreen()

  /**
   * Data class, so Optional emissions carrying equal field values compare equal.
   */
  data class VariationSelection(
    val itemName: String,
    val itemId: String,
    val variationId: String,
    val type: Item.Type
  )

  /**
   * Fallback used when the feature is off. Every member throws UnsupportedOperationException, so
   * no caller can use it silently.
   */
  class NoDuplicateSkuResultController @Inject constructor() : DuplicateSkuResultController {
    override fun variationsWithDuplicateSku(): Observable<List<SkuLookupInfo>> {
      // The exception is thrown when this method is called. Observable.error is never reached, so
      // subscribers never see an error emission.
      return Observable.error(noDuplicateSkuResultControllerAccess())
    }

    override fun variationSelection(): Observable<Optional<VariationSelection>> {
      return Observable.error(noDuplicateSkuResultControllerAccess())
    }

    override fun showDuplicateSkuResult(variationsWithDuplicateSku: List<SkuLookupInfo>) {
      noDuplicateSkuResultControllerAccess()
    }

    override fun onVariationSelectedOnDuplicateSkuResultScreen(
      itemName: String,
      itemId: String,
      variationId: String,
      type: Item.Type
    ) {
      noDuplicateSkuResultControllerAccess()
    }

    override fun onBackPressedOnDuplicateSkuResultScreen() {
      noDuplicateSkuResultControllerAccess()
    }

    // The Throwable return type lets callers pass this as an expression, but it always throws and
    // never returns.
    private fun noDuplicateSkuResultControllerAccess(): Throwable =
      throw UnsupportedOperationException(
        "Cannot get the DuplicateSkuResultController without the feature enabled"
      )
  }
}
