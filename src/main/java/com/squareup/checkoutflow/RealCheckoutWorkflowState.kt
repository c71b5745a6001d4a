/*
 * Models each step of a checkout workflow as one case of a sealed class, so a `when` over it must
 * handle every state. The four cases that carry only simple inputs are Parcelable through
 * @Parcelize. The two processing cases hold a tender result or a payment type plus configurations,
 * and they are not Parcelable.
 */
package com.squareup.checkoutflow

import android.os.Parcelable
import com.squareup.checkoutflow.core.orderpayment.PaymentType
import com.squareup.checkoutflow.datamodels.CheckoutSettingConfigurations
import com.squareup.shared.catalog.utils.UUID
import com.squareup.tenderpayment.TenderPaymentResult
import com.squareup.tenderpayment.sellercashreceived.SellerCashReceivedInput
import kotlinx.android.parcel.Parcelize

sealed class RealCheckoutWorkflowState {
  @Parcelize object InSeparateTender : RealCheckoutWorkflowState(), Parcelable
  @Parcelize data class InSellerQuickCash(val input: SellerCashReceivedInput) : RealCheckoutWorkflowState(), Parcelable
  @Parcelize data class InTenderSelection(val hasEditedSplit: Boolean) : RealCheckoutWorkflowState(), Parcelable
  /**
   * Each instance gets a fresh id unless one is passed in, so two of these states built separately
   * are not equal.
   */
  @Parcelize data class BlockedByBuyerFacingDisplay(val uuid: String = UUID.generateId()) : RealCheckoutWorkflowState(), Parcelable

  data class ProcessLegacyTenderResult(
    val tenderPaymentResult: TenderPaymentResult,
    val hasEditedSplit: Boolean
  ) : RealCheckoutWorkflowState()

  data class ProcessOrderPayment(
    val paymentType: PaymentType,
    val buyerLanguageConfiguration: CheckoutSettingConfigurations.BuyerLanguageConfiguration,
    val tipConfiguration: CheckoutSettingConfigurations.TipConfiguration,
    val receiptConfiguration: CheckoutSettingConfigurations.ReceiptConfiguration
  ) : RealCheckoutWorkflowState()
}
