/*
 * Holds what the order payment flow renders: the current step plus data shared by every step, the
 * tip and the buyer's locale. Authorization and capture steps carry network processing state, the
 * error step carries error state, and a deprecated step passes prebuilt layered screens through.
 */
package com.squareup.checkoutflow.core.orderpayment

import com.squareup.checkoutflow.core.error.OrderErrorState
import com.squareup.checkoutflow.core.networkprocessing.NetworkProcessingState
import com.squareup.container.PosLayering
import com.squareup.protos.common.Money
import java.util.Locale
import shadow.com.squareup.workflow.legacy.Screen

data class OrderPaymentRendering(
  val orderPaymentRenderingStep: OrderPaymentRenderingStep,
  val orderPaymentRenderingData: OrderPaymentRenderingData
) {

  /**
   * The tip amount is nullable, so consumers must handle a missing tip.
   */
  data class OrderPaymentRenderingData(
    val tipAmount: Money?,
    val buyerLocale: Locale
  )

  sealed class OrderPaymentRenderingStep {
    /**
     * Capture has the same field type, so only the subclass tells the two phases apart.
     */
    data class Authorization(
      val networkProcessingRenderingData: NetworkProcessingState<*>
    ) : OrderPaymentRenderingStep()

    data class Capture(
      val networkProcessingRenderingData: NetworkProcessingState<*>
    ) : OrderPaymentRenderingStep()

    data class Error(
      val errorStateData: OrderErrorState
    ) : OrderPaymentRenderingStep()

    @Deprecated(message = "Should be creating a new [OrderPaymentRenderingStep] that is unaware of " + "any UI concerns.")
    data class LegacyPassthroughLayering(
      val layeredScreen: Map<PosLayering, Screen<*, *>>
    ) : OrderPaymentRenderingStep()

  }
}
