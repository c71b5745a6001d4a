/*
 * Holds an order together with a map from id pairs to string lists.
 */
package com.squareup.prices

import com.squareup.payment.Order
import com.squareup.protos.client.IdPair

data class TaxEngineServiceResult(val order: Order, val taxMap: Map<IdPair, List<String>>)
