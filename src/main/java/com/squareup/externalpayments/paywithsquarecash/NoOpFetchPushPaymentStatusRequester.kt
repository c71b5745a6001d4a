/*
 * Push payment status requester that forwards both of its calls to a delegate made by
 * Objects.allMethodsThrowUnsupportedOperation, so neither requesting nor observing fetches is
 * handled here.
 */
package com.squareup.externalpayments.paywithsquarecash

import com.squareup.externalpayments.paywithsquarecash.state.FetchPushPaymentStatusRequester
import com.squareup.util.Objects
import io.reactivex.Observable

object NoOpFetchPushPaymentStatusRequester: FetchPushPaymentStatusRequester {

    private val delegate: FetchPushPaymentStatusRequester =
        Objects.allMethodsThrowUnsupportedOperation(
            FetchPushPaymentStatusRequester::class.java,
            "Cash App Payments not supportdc"
        )

    /**
     * No Observable is created here; whatever the delegate returns or does is passed straight
     * back.
     */
    override fun onFetchRequested(): Observable<Unit> = delegate.onFetchRequested()

    override fun requestFetch() = delegate.requestFetch()
}
