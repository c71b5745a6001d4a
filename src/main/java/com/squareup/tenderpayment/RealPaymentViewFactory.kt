/*
 * Builds the single view factory that the payment flow uses to turn workflow screens into Android
 * views. It merges every activity-scoped WorkflowViewFactory from the injected set with the
 * checkout-specific factories, passing them to CompoundWorkflowViewFactory in the order listed. It
 * also adds one inline factory that binds three screens to layouts. As a PaymentViewFactory, it
 * additionally reports whether a screen key belongs to the select-method screens, leaving that
 * decision to SelectMethodScreenKeys.
 */
package com.squareup.tenderpayment

import com.squareup.buyercheckout.BuyerCart
import com.squareup.buyercheckout.BuyerCartCoordinator
import com.squareup.buyercheckout.PaymentPrompt
import com.squareup.buyercheckout.PaymentPromptCoordinator
import com.squareup.buyerterminalcheckout.BuyerTerminalCheckoutViewFactory
import com.squareup.checkoutflow.BlockedByBuyerFacingDisplayViewFactory
import com.squareup.checkoutflow.cash.PayCashViewFactory
import com.squareup.checkoutflow.core.orderpaymentui.OrderPaymentViewFactory
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectMethodScreenKeys
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectPaymentMethodViewFactory
import com.squareup.checkoutflow.payother.PayOtherViewFactory
import com.squareup.checkoutflow.selecttender.SelectTenderViewFactory
import com.squareup.checkoutflow.separatetender.SeparateTenderViewFactory
import com.squareup.dagger.ActivityScope
import com.squareup.dagger.ForScope
import com.squareup.sdk.reader.api.R
import com.squareup.tenderpayment.sellercashreceived.SoloSellerCashReceivedLayoutRunner
import com.squareup.tenderpayment.sellercashreceived.SoloSellerCashReceivedScreen
import javax.inject.Inject
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory
import shadow.com.squareup.workflow.CompoundWorkflowViewFactory
import shadow.com.squareup.workflow.WorkflowViewFactory
import shadow.com.squareup.workflow.legacy.Screen

class RealPaymentViewFactory @Inject constructor(
  selectMethodFactory: SelectPaymentMethodViewFactory,
  soloSellerCashReceivedLayoutRunnerFactory: SoloSellerCashReceivedLayoutRunner.Factory,
  buyerCartFactory: BuyerCartCoordinator.Factory,
  paymentPromptCoordinator: PaymentPromptCoordinator.Factory,
  separateTenderViewFactory: SeparateTenderViewFactory,
  @ForScope(ActivityScope::class) viewFactories: Set<@JvmSuppressWildcards WorkflowViewFactory>,
  selectTenderViewFactory: SelectTenderViewFactory,
  blockedByBuyerFacingDisplayViewFactory: BlockedByBuyerFacingDisplayViewFactory,
  payCashViewFactory: PayCashViewFactory,
  payOtherViewFactory: PayOtherViewFactory,
  orderPaymentViewFactory: OrderPaymentViewFactory,
  buyerTerminalCheckoutViewFactory: BuyerTerminalCheckoutViewFactory
) :
    PaymentViewFactory,
    CompoundWorkflowViewFactory(
        *viewFactories.toTypedArray(),
        selectMethodFactory,
        selectTenderViewFactory,
        separateTenderViewFactory,
        payCashViewFactory,
        payOtherViewFactory,
        orderPaymentViewFactory,
        blockedByBuyerFacingDisplayViewFactory,
        buyerTerminalCheckoutViewFactory,
        // Layout bindings for the buyer cart, payment prompt and cash received screens.
        object : AbstractWorkflowViewFactory(
            AbstractWorkflowViewFactory.bindLayout(
                key = BuyerCart.KEY,
                layoutId = R.layout.buyer_cart_layout,
                build = buyerCartFactory::build
            ),
            AbstractWorkflowViewFactory.bindLayout(
                key = PaymentPrompt.KEY,
                layoutId = R.layout.simple_payment_prompt_view,
                build = paymentPromptCoordinator::build
            ),
            AbstractWorkflowViewFactory.bindLayout(
                key = SoloSellerCashReceivedScreen::class,
                layoutId = R.layout.seller_cash_received_layout,
                build = soloSellerCashReceivedLayoutRunnerFactory::create
            )
        ) {}
    ) {
  // Exposes select-method key matching through PaymentViewFactory, so callers can test a key
  // without depending on SelectMethodScreenKeys.
  override fun matchesSelectMethodKey(screenKey: Screen.Key<*, *>): Boolean {
    return SelectMethodScreenKeys.matchesSelectMethodScreenKey(screenKey)
  }
}
