package com.squareup.refund

/**
 * Handles the final result of the workflow.
 */
interface CardPresentRefundWorkflowResultHandler {
  /**
   * This receives the result that the card present refund workflow ends with.
   */
  fun handleCardPresentResult(result: CardPresentRefundResult)
}
