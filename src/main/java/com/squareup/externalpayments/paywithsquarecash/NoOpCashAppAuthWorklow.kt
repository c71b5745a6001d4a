/*
 * Cash App payment auth workflow whose render always throws, so reaching this flow fails at once
 * instead of showing a screen. The @Inject constructor lets Dagger build it, and
 * NoOpCashAppPaymentModule binds it as CashAppPaymentAuthWorkflow.
 */
package com.squareup.externalpayments.paywithsquarecash

import com.squareup.container.PosLayering
import com.squareup.externalpayments.paywithsquarecash.paymentauth.CashAppPaymentAuthOutput
import com.squareup.externalpayments.paywithsquarecash.paymentauth.CashAppPaymentAuthProps
import com.squareup.externalpayments.paywithsquarecash.paymentauth.CashAppPaymentAuthWorkflow
import javax.inject.Inject
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.StatelessWorkflow
import shadow.com.squareup.workflow.legacy.Screen

/** No-op Cash App payment auth workflow. **/
class NoOpCashAppAuthWorklow @Inject constructor() :
    StatelessWorkflow<CashAppPaymentAuthProps, CashAppPaymentAuthOutput, Map<PosLayering, Screen<*, *>>>(),
    CashAppPaymentAuthWorkflow {

    override fun render(
        props: CashAppPaymentAuthProps,
        context: RenderContext<Nothing, CashAppPaymentAuthOutput>
    ): Map<PosLayering, Screen<*, *>> {
        // error throws IllegalStateException with this message, so no layering-to-screen map is
        // ever returned.
        error("Cash App Payment not supported")
    }
}
