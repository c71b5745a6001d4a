/*
 * Input to the order error workflow, carrying only its error state.
 */
package com.squareup.checkoutflow.core.error

data class OrderErrorScreenWorkflowProps(
  val errorStateData: OrderErrorState,
)
