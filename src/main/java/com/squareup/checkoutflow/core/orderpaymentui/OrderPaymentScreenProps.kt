package com.squareup.checkoutflow.core.orderpaymentui

import com.squareup.checkoutflow.core.orderpayment.OrderPaymentProps
import com.squareup.checkoutflow.core.orderpayment.OrderPaymentRendering

/** Data object pairing the order payment rendering with its props. */
data class OrderPaymentScreenProps(
  val orderPaymentRendering: OrderPaymentRendering,
  val orderPaymentProps: OrderPaymentProps
)
