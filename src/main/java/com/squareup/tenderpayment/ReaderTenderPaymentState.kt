package com.squareup.tenderpayment

/**
 * Contains state data for tender payment workflow. That is,
 * whether state is waiting or running, and what the reader session id is.
 */
data class ReaderTenderPaymentState(
  val readerSessionId: String,
  val isRunning: Boolean
)
