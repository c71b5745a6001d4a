package com.squareup.checkout.v2.data.cart.diningoptions

import com.squareup.checkout.v2.data.cart.diningoptions.model.DiningOptionItem
import com.squareup.checkout.v2.data.cart.diningoptions.model.DiningOptionsData
import io.reactivex.Observable
import shadow.mortar.Scoped

interface DiningOptionsDataStore : Scoped {
  /**
   * Listen for the selected dining option changes or available dining options changes.
   */
  val diningOptionsData: Observable<DiningOptionsData>

  /**
   * The chosen option is read back through diningOptionsData, which may instead be
   * NoDiningOptions.
   */
  fun setCurrentDiningOption(option: DiningOptionItem)
}
