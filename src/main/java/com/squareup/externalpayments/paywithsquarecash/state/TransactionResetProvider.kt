/*
 * Contract for a stream of Unit signals that mark transaction resets.
 */
package com.squareup.externalpayments.paywithsquarecash.state

import io.reactivex.Observable
import kotlin.Unit

interface TransactionResetProvider {
  fun onReset(): Observable<Unit>
}
