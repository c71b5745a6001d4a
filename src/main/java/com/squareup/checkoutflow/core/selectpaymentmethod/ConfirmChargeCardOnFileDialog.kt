package com.squareup.checkoutflow.core.selectpaymentmethod

import com.squareup.protos.common.Money
import kotlin.jvm.JvmField
import shadow.com.squareup.workflow.legacy.Screen

object ConfirmChargeCardOnFileDialog {
  /**
   * Ties ScreenData to Event, marking screens as this dialog.
   */
  @JvmField val KEY = Screen.Key<ScreenData, Event>(this)

  class ScreenData(
    /** The total amount due from the customer for the cart.  */
    @JvmField val amountDue: Money,
    /** The name of the customer associated with the card on file.  */
    @JvmField val customerName: String,
    /** A String identifying the card on file to be charged  */
    @JvmField val cardNameAndNumber: String,
    /** An opaque identifier for the instrument on file. */
    @JvmField val instrumentToken: String
  )

  /**
   * ChargeCardOnFile carries its own amount and token, so the handler needs nothing from
   * ScreenData.
   */
  sealed class Event {
    /** Charge the customer's card on file. */
    class ChargeCardOnFile(
      val tenderedAmount: Money,
      val instrumentToken: String
    ) : Event()

    // Declines the charge and carries no data.
    object DoNotChargeCardOnFile : Event()
  }
}
