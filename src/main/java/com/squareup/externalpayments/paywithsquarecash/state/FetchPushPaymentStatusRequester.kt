/*
 * Pairs requestFetch, which signals a fetch, with onFetchRequested, which emits those signals.
 */
package com.squareup.externalpayments.paywithsquarecash.state

import io.reactivex.Observable
import kotlin.Unit

interface FetchPushPaymentStatusRequester {
  fun requestFetch()
  fun onFetchRequested(): Observable<Unit>
}
