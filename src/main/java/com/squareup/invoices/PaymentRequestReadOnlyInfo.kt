package com.squareup.invoices

import com.squareup.protos.client.invoice.InvoiceDisplayDetails
import com.squareup.protos.client.invoice.InvoiceDisplayDetails.PaymentRequestState
import com.squareup.protos.client.invoice.PaymentRequest
import com.squareup.protos.common.Money
import com.squareup.util.Clock
import javax.inject.Inject
import shadow.com.squareup.protos.common.time.YearMonthDay

/**
 * Wrapper around a [PaymentRequest] that provides access to some computed, read-only information
 * about the [PaymentRequest].
 *
 * @param paymentRequest The payment request.
 * @param paymentRequestState The computed state associated with [paymentRequest].
 * @param requestedAmount The amount requested in the payment request.
 * @param dueDate The date on which the payment for this payment request is due.
 */
class PaymentRequestReadOnlyInfo(
  val paymentRequest: PaymentRequest,
  private val paymentRequestState: PaymentRequestState,
  val requestedAmount: Money,
  val dueDate: YearMonthDay
) {
  /**
   * Read from the payment request state on every access, so it always matches the wrapped state.
   */
  val completedAmount: Money
    get() = paymentRequestState.total_completed_amount

  class Factory @Inject constructor(
    private val clock: Clock
  ) {
    /**
     * Constructs a list of [PaymentRequestReadOnlyInfo] from the invoice display details.
     */
    fun fromInvoiceDisplayDetails(
      invoiceDisplayDetails: InvoiceDisplayDetails
    ): List<PaymentRequestReadOnlyInfo> {
      val invoice = invoiceDisplayDetails.invoice
      val totalAmount = invoice.getTotalWithoutTip()

      val scheduledAt = invoice.scheduled_at

      // Due dates of every request are computed relative to this date, which depends on the
      // schedule and the current clock.
      val firstSentDate = getFirstSentDate(invoiceDisplayDetails, scheduledAt, clock)
      val sortedPaymentRequests = invoice.payment_request.sortedPaymentRequests()
      // Amounts are split across the requests in sorted order; a null result aborts the whole list
      // with IllegalStateException.
      val paymentRequestsAmounts = sortedPaymentRequests.calculateAmounts(totalAmount)
          ?: throw IllegalStateException(
              "Cannot compute payment request amounts.")

      return paymentRequestsAmounts.map { (paymentRequest, requestedAmount) ->
        val state = paymentRequest.findPaymentRequestState(
            invoiceDisplayDetails.payment_request_state
        )
        // Every payment request must have a matching state; otherwise this throws
        // IllegalStateException and no list is returned.
        check(state != null) {
          "Could not find payment request state for payment request."
        }
        PaymentRequestReadOnlyInfo(
            paymentRequest,
            state,
            requestedAmount,
            paymentRequest.calculateDueDate(firstSentDate)
        )
      }
    }
  }
}
