/*
 * Renders the shared checkout-complete child workflow for a bill, turning bill props into its
 * props and passing the child's output up unchanged. On each render two workers run, one watching
 * the payment for customer changes and one watching the buyer locale. Each emission bumps a
 * counter in state, which forces a fresh render, so the child props are rebuilt from the current
 * payment, receipt and locale. State is never saved: the snapshot is empty and a restored workflow
 * starts again at zero.
 */
package com.squareup.ui.buyer.checkoutcomplete

import com.squareup.buyer.language.BuyerLocaleOverride
import com.squareup.checkoutflow.core.complete.CheckoutCompleteOutput
import com.squareup.checkoutflow.core.complete.CheckoutCompleteProps
import com.squareup.checkoutflow.core.complete.CheckoutCompleteWorkflow
import com.squareup.checkoutflow.receipt.CheckoutCompleteGlyphData
import com.squareup.container.PosLayering
import com.squareup.locale.LocaleOverrideFactory
import com.squareup.payment.Payment
import com.squareup.ui.buyer.BillPaymentTypeInfo
import com.squareup.ui.buyer.actionbar.BuyerActionBarTextCreator
import com.squareup.ui.buyer.addcard.CustomersShowAddCardConfiguration
import io.reactivex.BackpressureStrategy
import java.math.BigInteger
import javax.inject.Inject
import org.reactivestreams.Publisher
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.StatefulWorkflow
import shadow.com.squareup.workflow.Worker
import shadow.com.squareup.workflow.action
import shadow.com.squareup.workflow.legacy.Screen
import shadow.com.squareup.workflow.rx2.PublisherWorker
import shadow.com.squareup.workflow.rx2.asWorker

class RealBillCheckoutCompleteWorkflow @Inject constructor(
  private val buyerLocaleOverride: BuyerLocaleOverride,
  private val checkoutCompleteWorkflow: CheckoutCompleteWorkflow,
  private val customersShowAddCardConfiguration: CustomersShowAddCardConfiguration,
  private val buyerActionBarTextCreator: BuyerActionBarTextCreator,
  private val billPaymentTypeInfo: BillPaymentTypeInfo,
  private val checkoutCompleteGlyphData: CheckoutCompleteGlyphData
) : StatefulWorkflow<BillCheckoutCompleteProps, BillCheckoutCompleteState, CheckoutCompleteOutput, Map<PosLayering, Screen<*, *>>>(),
  BillCheckoutCompleteWorkflow {

  /**
   * Shared by both workers. Only the state change matters, as it makes the workflow render again,
   * for example counter 0 becomes 1. BigInteger keeps the count from overflowing.
   */
  private val stateChangeAction = action {
    nextState = BillCheckoutCompleteState(nextState.stateChangeCounter + BigInteger.ONE)
  }

  /**
   * [Worker] emitting the buyer locale changes of [buyerLocaleOverride], which are
   * forwarded to [BillCheckoutCompleteProps.receipt] while rendering.
   */
  private val buyerLanguageWorker: Worker<LocaleOverrideFactory> =
    buyerLocaleOverride
        .localeOverrideFactory()
        .toFlowable(BackpressureStrategy.BUFFER)
        .asWorker()

  /**
   * Any snapshot is ignored, matching the empty snapshot written by snapshotState.
   */
  override fun initialState(
    props: BillCheckoutCompleteProps,
    snapshot: Snapshot?
  ): BillCheckoutCompleteState = BillCheckoutCompleteState(BigInteger.ZERO)

  override fun render(
    props: BillCheckoutCompleteProps,
    state: BillCheckoutCompleteState,
    context: RenderContext<BillCheckoutCompleteState, in CheckoutCompleteOutput>
  ): Map<PosLayering, Screen<*, *>> {
    // Listen for customer changes.
    context.runningWorker(
        CustomerChangedWorker(props.payment),
        CUSTOMER_CHANGED_WORKER
    ) { stateChangeAction }

    // The receipt's language is updated before the action is returned. The re-render that follows
    // then builds props from a receipt that already uses the new locale.
    context.runningWorker(
        buyerLanguageWorker,
        BUYER_LANGUAGE_WORKER
    ) {
      // Side effect on the receipt object passed in through props. It runs in the worker's output
      // handler, not inside an action.
      props.receipt.updateBuyerLanguage(it.locale)
      stateChangeAction
    }

    // The child's output is emitted as this workflow's output with no mapping.
    return context.renderChild(
        checkoutCompleteWorkflow,
        props.toCheckoutCompleteProps()
    ) { action { output = it } }
  }

  /**
   * The counter is only a re-render trigger, so nothing needs restoring.
   */
  override fun snapshotState(state: BillCheckoutCompleteState): Snapshot = Snapshot.EMPTY

  /**
   * Reads the buyer locale and customer presence live on every render, not from worker values. So
   * after a worker bump, title, subtitle and glyph data all use the same current locale.
   */
  private fun BillCheckoutCompleteProps.toCheckoutCompleteProps(): CheckoutCompleteProps {
    val buyerLocale = buyerLocaleOverride.buyerLocale
    val hasCustomer = payment.hasCustomer()
    val paymentTypeInfo =
      billPaymentTypeInfo.getPaymentTypeInfo(receipt, payment)
    return CheckoutCompleteProps(
        buyerLocale,
        CheckoutCompleteProps.ActionBarData(
            buyerActionBarTextCreator.createReceiptTitle(paymentTypeInfo, buyerLocale),
            buyerActionBarTextCreator.createReceiptSubtitle(
                paymentTypeInfo, merchantCountryCode, buyerLocale
            ),
            displayName
        ),
        checkoutCompleteGlyphData.getCheckoutCompleteGlyphData(
            buyerLocale, receiptSelectionMade
        ),
        autoCompleteTimeout,
        isPaymentComplete,
        showLanguageSelection,
        showCustomerButton,
        hasCustomer,
        customersShowAddCardConfiguration.shouldShowAddCard(receipt, payment),
        canClickAnywhereToContinue
    )
  }

  /**
   * Emits Unit on each customer change. LATEST keeps only the newest pending signal, which is
   * enough because every signal leads to the same state bump.
   */
  class CustomerChangedWorker(private val payment: Payment) :
      PublisherWorker<Unit>() {
    override fun runPublisher(): Publisher<Unit> =
      payment.onCustomerChanged().toFlowable(BackpressureStrategy.LATEST)
  }

  /**
   * Keys that tell the two runningWorker calls apart within a single render.
   */
  companion object {
    const val CUSTOMER_CHANGED_WORKER = "customer changed worker"
    const val BUYER_LANGUAGE_WORKER = "buyer language worker"
  }
}
