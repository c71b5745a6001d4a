/*
 * Pairs a reader state with a callback that restarts the payment.
 */
package com.squareup.tenderpayment

data class ReaderPayment(val readerState: RealReaderStateWorkflow.ReaderState, val restart: () -> Unit)
