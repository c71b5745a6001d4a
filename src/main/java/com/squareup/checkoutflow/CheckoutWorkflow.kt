/*
 * Renders checkout as screens keyed by PosLayering, and takes one parcelable value that bundles
 * tender and payment configuration.
 */
package com.squareup.checkoutflow

import android.os.Parcelable
import com.squareup.checkoutflow.datamodels.payment.PaymentConfig
import com.squareup.container.PosLayering
import com.squareup.tenderpayment.TenderPaymentConfig
import kotlinx.android.parcel.Parcelize
import shadow.com.squareup.workflow.Workflow
import shadow.com.squareup.workflow.legacy.Screen

/**
 * Checkout flow workflow, started with a [CheckoutWorkflow.CheckoutflowConfig] and ending
 * with a [CheckoutResult].
 */
interface CheckoutWorkflow : Workflow<
    CheckoutWorkflow.CheckoutflowConfig,
    CheckoutResult,
    Map<PosLayering, @kotlin.jvm.JvmWildcard Screen<*, *>>
    > {
  /**
   * Parcelize generates the Parcelable implementation, so both field types must be types Parcelize
   * can write.
   */
  @Parcelize
  data class CheckoutflowConfig(
    val tenderConfig: TenderPaymentConfig,
    val paymentConfig: PaymentConfig
  ) : Parcelable
}
