package com.squareup.tenderpayment.separatetender

import com.squareup.checkoutflow.separatetender.SeparateTenderResult
import com.squareup.protos.common.Money

/**
 * Can update the transaction based on the results of separate tender.
 */
interface SeparateTenderHandler {
  fun pushToTransaction(result: SeparateTenderResult)
  /**
   * Starts a split bill payment if needed and sets the tender in edit to this amount.
   */
  fun createSplitTender(splitTenderAmount: Money)
}
