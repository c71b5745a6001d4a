package com.squareup.externalpayments.paywithsquarecash

import com.squareup.dagger.ActivityScope
import com.squareup.externalpayments.paywithsquarecash.paymentauth.CashAppPaymentAuthWorkflow
import com.squareup.externalpayments.paywithsquarecash.state.FetchPushPaymentStatusRequester
import dagger.Module
import dagger.Provides
import shadow.com.squareup.anvil.annotations.ContributesTo

/**
 * No-op module providing the Cash App payment bindings, such as
 * [PayWithCashAppTenderHandler] and [CashAppTenderOptionFactory].
 */
@Module
@ContributesTo(ActivityScope::class)
object NoOpCashAppPaymentModule {

    /**
     * [PayWithCashAppTenderHandler] is used to handle Cash App Tender option selected.
     */
    @Provides
    @JvmStatic
    fun bindCashAppTenderHandler(): PayWithCashAppTenderHandler {
        // Returns the shared singleton. Any handle() call is forwarded to its
        // unsupported-operation delegate.
        return NoOpPayWithCashAppTenderHandler
    }

    @Provides
    @JvmStatic
    fun bindCashAppAuthWorkflow(cashAppAuthWorkflow: NoOpCashAppAuthWorklow)
        : CashAppPaymentAuthWorkflow = cashAppAuthWorkflow

    /**
     * Singleton object. Reading either of its properties goes to the unsupported-operation
     * delegate.
     */
    @Provides
    @JvmStatic
    fun bindOptionFactory(): CashAppTenderOptionFactory = NoOpCashAppTenderOptionFactory

    /**
     * No-op requester for push payment status fetches.
     */
    @Provides
    @JvmStatic
    fun bindFetchRequest() : FetchPushPaymentStatusRequester {
        // Shared singleton whose calls all go to the unsupported-operation delegate.
        return NoOpFetchPushPaymentStatusRequester
    }
}
