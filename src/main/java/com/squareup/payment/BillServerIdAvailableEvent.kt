/*
 * Event carrying a bill's id pair and its cart; the secondary constructor copies both from an
 * AddedTenderEvent.
 */
package com.squareup.payment

import com.squareup.protos.client.IdPair
import com.squareup.protos.client.bills.Cart
import kotlin.jvm.JvmField

data class BillServerIdAvailableEvent(@JvmField val id: IdPair, val cart: Cart) {
  constructor(addedTenderEvent: AddedTenderEvent) : this(addedTenderEvent.billIdPair, addedTenderEvent.cart)
}
