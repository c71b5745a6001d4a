/*
 * Checks an item's variations for online checkout by their names alone: repeated names and a count
 * at or above MAX_NUM_VARIATIONS each add one error. Both validate overloads pass a name list to
 * validateVariations, then wrap a non-empty error list as Failure and an empty one as Success.
 */
package com.squareup.onlinestore.restrictions

import com.squareup.shared.catalog.models.CatalogItem
import com.squareup.shared.catalog.models.CatalogItemVariation
import javax.inject.Inject

class OnlineCheckoutItemValidator @Inject constructor() {

  fun validate(
    item: CatalogItem,
    variations: List<CatalogItemVariation>
  ): OnlineCheckoutItemValidationResult {
    val validationErrors = validateVariations(getNamesFromItemVariations(variations))
    return if (validationErrors.isNotEmpty()) {
      OnlineCheckoutItemValidationResult.Failure(validationErrors)
    } else {
      OnlineCheckoutItemValidationResult.Success
    }
  }

  fun validate(variationNames: List<String>): OnlineCheckoutItemValidationResult {
    val validationErrors = validateVariations(variationNames)

    if (validationErrors.isNotEmpty()) {
      return OnlineCheckoutItemValidationResult.Failure(validationErrors)
    }

    return OnlineCheckoutItemValidationResult.Success
  }

  private fun validateVariations(
    variationNames: List<String>
  ): List<ValidationError> {
    val validationErrors = mutableListOf<ValidationError>()

    // The two checks are independent, so one list can yield both errors, with the duplicate error
    // always listed first.
    if (hasDuplicates(variationNames)) {
      validationErrors.add(
          ValidationError(
              OnlineCheckoutItemValidationError.DUPLICATE_NAMED_VARIATIONS
          )
      )
    }

    // The limit is inclusive: 120 names fail, 119 pass, and an empty list passes.
    if (variationNames.size >= MAX_NUM_VARIATIONS) {
      validationErrors.add(ValidationError(OnlineCheckoutItemValidationError.TOO_MANY_VARIATIONS))
    }

    return validationErrors
  }

  private fun getNamesFromItemVariations(variations: List<CatalogItemVariation>): List<String> {
    return variations.map(CatalogItemVariation::getName)
  }

  /**
   * Names are compared by exact String equality, so names that differ only in letter case count as
   * distinct.
   */
  private fun hasDuplicates(variationNames: List<String>): Boolean {
    // Duplicates are detected by name: distinct() drops repeated names.
    return variationNames.distinct().size != variationNames.size
  }

  companion object {
    /**
     * Items with this many variations or more fail validation.
     */
    const val MAX_NUM_VARIATIONS = 120
  }
}
