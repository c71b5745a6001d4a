/*
 * Wraps six kinds of catalog record in one sealed type that exposes a string id for each.
 */
package com.squareup.ui.items

import com.squareup.shared.catalog.connectv2.models.CatalogItemOption
import com.squareup.shared.catalog.connectv2.models.CatalogMeasurementUnit
import com.squareup.shared.catalog.connectv2.models.CatalogResource
import com.squareup.shared.catalog.synthetictables.LibraryEntry

/**
 * Subclasses fix the id at construction: library entries give objectId, resources give key.id, and
 * units and options give their own id.
 */
sealed class DetailSearchableObject(val id: String) {
  data class Item(val item: LibraryEntry) : DetailSearchableObject(item.objectId)

  data class Service(val service: LibraryEntry) : DetailSearchableObject(service.objectId)

  /**
   * Only discounts carry an extra description string.
   */
  data class Discount(
    val discount: LibraryEntry,

    val discountDescription: String
  ) : DetailSearchableObject(discount.objectId)

  data class Resource(
    val resource: CatalogResource
  ) : DetailSearchableObject(resource.key.id)

  data class MeasurementUnit(
    val measurementUnit: CatalogMeasurementUnit
  ) : DetailSearchableObject(measurementUnit.id)

  data class Option(
    val option: CatalogItemOption
  ) : DetailSearchableObject(option.id)
}
