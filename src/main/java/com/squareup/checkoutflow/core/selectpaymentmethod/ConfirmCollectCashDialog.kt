/*
 * Defines the collect-cash confirmation dialog: its screen key, events to confirm or dismiss, and
 * data that carries the tendered amount plus fixed string resource ids for the buttons, title and
 * message.
 */
package com.squareup.checkoutflow.core.selectpaymentmethod

import com.squareup.protos.common.Money
import com.squareup.sdk.reader.api.R
import kotlin.jvm.JvmField
import shadow.com.squareup.workflow.legacy.Screen

object ConfirmCollectCashDialog {
  @JvmField val KEY = Screen.Key<ScreenData, Event>(this)
  sealed class Event {
    class ConfirmCollectCash(val tenderedAmount: Money) : Event()
    object DismissCollectCash : Event()
  }
  class ScreenData(
    val tenderedAmount: Money
  ) {
    val positiveButton = R.string.dialog_okay
    val negativeButton = R.string.dialog_cancel
    val title = R.string.confirm_collect_cash_title
    val message = R.string.confirm_collect_cash_message
  }
}
