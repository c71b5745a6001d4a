/*
 * Tender handler that passes every cash tag straight to a delegate made by
 * Objects.allMethodsThrowUnsupportedOperation, doing no handling itself.
 */
package com.squareup.externalpayments.paywithsquarecash

import com.squareup.util.Objects

object NoOpPayWithCashAppTenderHandler : PayWithCashAppTenderHandler {

    private val delegate: PayWithCashAppTenderHandler =
        Objects.allMethodsThrowUnsupportedOperation(
            PayWithCashAppTenderHandler::class.java,
            "Cash App Payments not supported."
        )

    override fun handle(cashTag: String) = delegate.handle(cashTag)
}
