package com.squareup.ui.items

import com.squareup.api.items.Item
import com.squareup.util.Objects
import javax.inject.Inject

interface EditItemGateway {
  fun startEditItemFlow(itemId: String, type: Item.Type, imageUrl: String?)

  fun startEditNewItemFlow(type: Item.Type)

  /**
   * Sets the name of the new item, and its price.
   */
  fun startEditNewItemFlowWithNameAndAmount(
    itemAbbreviation: String,
    itemName: String,
    itemAmount: Long
  )

  /**
   * Sets the sku of a new item.
   */
  fun startEditNewItemFlowWithSku(sku: String)

  /**
   * Enters the item flow with a category preselected.
   */
  fun startEditNewItemFlowInCategory(
    type: Item.Type,
    categoryId: String?,
    categoryName: String?
  )

  fun startNewResource()
  fun startEditResource(id: String)

  fun startEditDiscount(id: String)
  fun startNewDiscount()

  /**
   * Every method throws UnsupportedOperationException with this message, so any build injecting
   * this binding fails as soon as an edit flow starts.
   */
  class NoEditItemGateway @Inject constructor() : EditItemGateway by Objects
      .allMethodsThrowUnsupportedOperation(EditItemGateway::class.java,
          "Has no access to the Edit Item Flow")
}
