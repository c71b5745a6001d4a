/*
 * Events a payment-method selection can emit: a tender received with its amount, a card-on-file
 * charge that fixes the tender to CARD_ON_FILE and adds the instrument token, or recording an
 * other-tender type.
 */
package com.squareup.checkoutflow.core.selectpaymentmethod

import com.squareup.protos.client.devicesettings.TenderSettings
import com.squareup.protos.common.Money
import com.squareup.server.account.status.OtherTenderType
import com.squareup.tenderpayment.TenderSettingsManager

sealed class SelectMethodWorkflowEvent {
  sealed class OnTenderReceivedEvent(val tender: TenderSettings.Tender, val tenderedAmount: Money) :
    SelectMethodWorkflowEvent() {
    class OnChargeCardOnFileEvent(
      tenderedAmount: Money,
      val instrumentToken: String
    ) : OnTenderReceivedEvent(TenderSettingsManager.CARD_ON_FILE, tenderedAmount)
  }

  class OnRecordPaymentEvent(val otherTenderType: OtherTenderType) : SelectMethodWorkflowEvent()
}
