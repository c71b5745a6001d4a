/*
 * Lists the states a tender payment flow can be in, each holding the input needed to run or resume
 * that step. Every state is Parcelable, so the current state can be written to and restored from
 * an Android Parcel. The two states that carry reader toast data share HoldsReaderToastData, so a
 * caller can replace that data without checking which state it has.
 */
package com.squareup.tenderpayment

import android.os.Parcelable
import com.squareup.buyercheckout.BuyerCheckoutSettings
import com.squareup.checkoutflow.core.selectpaymentmethod.RestartSelectMethodWorkflowData
import com.squareup.checkoutflow.payother.PayOtherInput
import com.squareup.checkoutflow.selecttender.tenderoption.TenderOption
import com.squareup.checkoutflow.selecttender.tenderoption.TenderOptionInput
import com.squareup.protos.client.bills.Cart
import kotlinx.android.parcel.Parcelize

internal sealed class TenderPaymentWorkflowState : Parcelable {
  @Parcelize
  data class InBuyerCheckout(val input: BuyerCheckoutSettings) :
    TenderPaymentWorkflowState()

  @Parcelize
  data class InTenderOption(
    val input: TenderOptionInput,
    val key: TenderOption.TenderOptionKey
  ) : TenderPaymentWorkflowState()

  @Parcelize
  data class InSelectMethod(
    val restartSelectMethodWorkflowData: RestartSelectMethodWorkflowData,
    val readerToastData: ReaderToastData
  ) : TenderPaymentWorkflowState(), HoldsReaderToastData {
    /**
     * Data class copy returns a new state with only the toast data changed and leaves this
     * instance unchanged.
     */
    override fun copyWithReaderToastData(readerToastData: ReaderToastData): TenderPaymentWorkflowState =
      copy(readerToastData = readerToastData)
  }

  @Parcelize
  data class InManualCardEntry(
    val restartSelectMethodWorkflowData: RestartSelectMethodWorkflowData,
    val readerToastData: ReaderToastData
  ) : TenderPaymentWorkflowState(), HoldsReaderToastData {
    override fun copyWithReaderToastData(readerToastData: ReaderToastData): TenderPaymentWorkflowState =
      copy(readerToastData = readerToastData)
  }

  @Parcelize
  data class InPayTerminalApi(
    val cart: Cart,
    val deviceId: String
  ) : TenderPaymentWorkflowState()

  /**
   * Declared as an object because this state carries no data, so every use refers to the same
   * instance.
   */
  @Parcelize
  object InCustomCash : TenderPaymentWorkflowState()

  @Parcelize
  data class InPayOther(
    val input: PayOtherInput,
    val restartSelectMethodWorkflowData: RestartSelectMethodWorkflowData
  ) : TenderPaymentWorkflowState()

  /**
   * InSelectMethod and InManualCardEntry are the only states here that implement this.
   */
  interface HoldsReaderToastData {
    fun copyWithReaderToastData(readerToastData: ReaderToastData): TenderPaymentWorkflowState
  }
}
