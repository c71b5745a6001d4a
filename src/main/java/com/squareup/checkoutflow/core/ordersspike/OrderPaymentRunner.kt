/*
 * Declares the runner that hosts the order payment workflow. Callers begin a run by passing
 * OrderPaymentProps to start, and the runner's output type is OrderPaymentOutput.
 */
package com.squareup.checkoutflow.core.ordersspike

import com.squareup.checkoutflow.core.orderpayment.OrderPaymentOutput
import com.squareup.checkoutflow.core.orderpayment.OrderPaymentProps
import com.squareup.container.PosWorkflowRunner

interface OrderPaymentRunner : PosWorkflowRunner<OrderPaymentOutput> {
  fun start(startArg: OrderPaymentProps)
}
