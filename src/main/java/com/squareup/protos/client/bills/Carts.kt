@file:JvmName("Carts")

package com.squareup.protos.client.bills

/**
 * For each item in this cart, return a map from index to whether that item has missing resources.
 */
fun Cart.checkForMissingResources(): Map<Int, Boolean> {
  // Keys are positions in line_items.itemization. Non-service items always map to false.
  return line_items.itemization.mapIndexed { index, item ->
    return@mapIndexed index to (item.isAppointmentService() && item.requiresResources() && !item.resourcesAssigned())
  }.associate { it }
}
