/*
 * Cash App tender option factory whose two properties read through to a delegate built by
 * Objects.allMethodsThrowUnsupportedOperation from the CashAppTenderOptionFactory interface.
 */
package com.squareup.externalpayments.paywithsquarecash

import com.squareup.checkoutflow.selecttender.tenderoption.TenderOption
import com.squareup.checkoutflow.selecttender.tenderoption.UpdatedTenderOption
import com.squareup.util.Objects

/**
 * No-op Cash App tender option factory.
 */
object NoOpCashAppTenderOptionFactory : CashAppTenderOptionFactory {

    /**
     * Built once, when the object is first initialized, from the interface class and the message
     * passed with it.
     */
    private val delegate: CashAppTenderOptionFactory =
        Objects.allMethodsThrowUnsupportedOperation(
            CashAppTenderOptionFactory::class.java,
            "Cash App Payments not supported."
        )

    /**
     * Custom getter, not a stored value, so each read goes to the delegate again.
     */
    override val tenderOption: UpdatedTenderOption
        get() = delegate.tenderOption

    override val tenderOptionKey: TenderOption.TenderOptionKey
        get() = delegate.tenderOptionKey
}
