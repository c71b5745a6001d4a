/*
 * Supplies the bootstrap tree key that opens each list screen: resources, all items, units,
 * services or discounts.
 */
package com.squareup.ui.items

import com.squareup.container.BootstrapTreeKey

interface BootstrapDetailSearchableListScreenProvider {
  fun getResourcesBootstrapScreen(): BootstrapTreeKey
  fun getAllItemsBootstrapScreen(): BootstrapTreeKey
  fun getAllUnitsBootstrapScreen(): BootstrapTreeKey
  fun getAllServicesBootstrapScreen(): BootstrapTreeKey
  fun getAllDiscountsBootstrapScreen(): BootstrapTreeKey
}
