/*
 * Starts a manually keyed card payment on the Bills path: it logs a checkout-started analytics
 * event, then offers the card to the X2 screen runner. Only when tenderKeyedCard returns false
 * does it set the card on the transaction. If the swipe handler is then ready, it cancels payments
 * on the other card readers and authorizes.
 */
package com.squareup.checkoutflow.manualcardentry

import com.squareup.analytics.Analytics
import com.squareup.cardreader.dipper.ActiveCardReader
import com.squareup.checkoutflow.datamodels.analytics.CheckoutflowAnalytics
import com.squareup.payment.Transaction
import com.squareup.protos.common.Money
import com.squareup.ui.payment.SwipeHandler
import com.squareup.x2.MaybeX2SellerScreenRunner
import javax.inject.Inject
import shadow.com.squareup.Card

internal class BillManualCardEntryProcessingStarter @Inject constructor(
  private val transaction: Transaction,
  private val x2ScreenRunner: MaybeX2SellerScreenRunner,
  private val swipeHandler: SwipeHandler,
  private val activeCardReader: ActiveCardReader,
  private val analytics: Analytics
) : ManualCardEntryProcessingStarter {
  override fun startPayment(
    amountDue: Money,
    autoGratuityAmount: Money?,
    card: Card?
  ) {
    analytics.logEvent(
        CheckoutflowAnalytics.CheckoutStatus(
            CheckoutflowAnalytics.CheckoutActionEvent.CheckoutStarted,
            CheckoutflowAnalytics.AnalyticsTenderType.CardNotPresent,
            CheckoutflowAnalytics.ChosenApi.Bills
        )
    )
    if (!x2ScreenRunner.tenderKeyedCard(amountDue, autoGratuityAmount, card)) {
      transaction.setCard(card)
      if (swipeHandler.readyToAuthorize()) {
        // Runs before authorize, so no non-active reader still has a payment running while this
        // keyed card is authorized.
        activeCardReader.cancelPaymentsOnNonActiveCardReaders()
        swipeHandler.authorize()
      }
    }
  }
}
