/*
 * Wraps one BigInteger counter, which is unbounded and cannot overflow.
 */
package com.squareup.ui.buyer.checkoutcomplete

import java.math.BigInteger

data class BillCheckoutCompleteState(val stateChangeCounter: BigInteger)
