/*
 * Decides whether to offer saving the card on file after a completed payment. One method rejects
 * first on cheap checks: the setting is off, the receipt is not a card receipt, the device is
 * offline, or the payment is not a BillPayment. It then asks the settings whether the in-flight
 * tender type allows the button. Finally, it hides the button when the attached customer already
 * has a matching card.
 */
package com.squareup.ui.buyer.addcard

import com.squareup.card.CardBrands
import com.squareup.crm.CustomerManagementSettings
import com.squareup.payment.BillPayment
import com.squareup.payment.OfflineModeMonitor
import com.squareup.payment.Payment
import com.squareup.payment.PaymentReceipt
import javax.inject.Inject

class CustomersShowAddCardConfiguration @Inject constructor(
  private val customerManagementSettings: CustomerManagementSettings,
  private val offlineModeMonitor: OfflineModeMonitor
) {

  fun shouldShowAddCard(
    receipt: PaymentReceipt,
    payment: Payment
  ): Boolean {
    // The BillPayment check also smart-casts payment, so the tender and customer calls below
    // compile.
    if (!customerManagementSettings.isSaveCardPostTransactionEnabled ||
      !receipt.isCard || offlineModeMonitor.isInOfflineMode || payment !is BillPayment
    ) {
      return false
    }

    val hasMagStripeTenderInFlight = payment.hasMagStripeTenderInFlight()
    val hasEmvTenderInFlight = payment.hasEmvTenderInFlight()
    if (!customerManagementSettings.showCardButtonEnabledForTenderType(
        hasMagStripeTenderInFlight,
        hasEmvTenderInFlight
      )
    ) {
      return false
    }

    if (payment.hasCustomer()) {
      // If we have a customer, and they already have this card on file, do not show the save
      // card button.
      val card = payment.card
      val cardLastFour = card.pan.unsafeUnmasked(4)

      payment.customerInstrumentDetails!!.forEach {
        val displayDetails = it.display_details

        // A match needs both the last four and the brand; an instrument with null display details
        // never matches.
        if (displayDetails?.last_four == cardLastFour &&
          CardBrands.toCardBrand(displayDetails.brand) == card.brand
        ) {
          return false
        }
      }
    }

    return true
  }
}
