package com.squareup.invoices.workflow.edit

import com.squareup.container.PosWorkflowRunner
import com.squareup.invoices.workflow.edit.paymentrequest.EditPaymentRequestInfo
import com.squareup.invoices.workflow.edit.paymentrequest.EditPaymentScheduleInput
import com.squareup.protos.client.instruments.InstrumentSummary
import com.squareup.protos.client.invoice.Invoice
import com.squareup.protos.client.invoice.UnitMetadataDisplayDetails
import io.reactivex.Observable

/**
 * Starts each invoice-editing screen. The outcome of the whole workflow is reported as an
 * EditInvoiceResult.
 */
interface EditInvoiceWorkflowRunner : PosWorkflowRunner<EditInvoiceResult> {

  /** Displays the date picker. */
  fun startDateChooser(
    chooseDateInfo: ChooseDateInfo,
    type: ChooseDateType
  )

  /** Displays a screen containing a view of invoice's delivery methods. */
  fun startDeliveryMethod(
    title: String,
    instruments: Observable<List<InstrumentSummary>>,
    loadingInstruments: Observable<Boolean>,
    currentPaymentMethod: Invoice.PaymentMethod,
    shareLinkMessage: CharSequence,
    currentInstrumentToken: String?,
    hideEmail: Boolean
  )

  /** Displays the reminders screen. */
  fun startReminders(
    remindersListInfo: InvoiceRemindersListInfo,
    defaultRemindersListInfo: InvoiceRemindersListInfo,
    reminderSettings: UnitMetadataDisplayDetails.InvoiceAutomaticReminderSettings
  )

  /**
   * Displays a screen where the user can add a payment request, or modify the existing one at [index],
   * using [editPaymentRequestInfo].
   */
  fun startEditingPaymentRequest(
    editPaymentRequestInfo: EditPaymentRequestInfo,
    index: Int
  )

  /** Shows a screen in which the user can add a payment schedule. */
  fun startAddPaymentSchedule(editPaymentScheduleInput: EditPaymentScheduleInput)

  /** Shows a screen where the user can set up recurrence. */
  fun startRecurring(recurrenceInfo: RecurrenceInfo)

  /** Shows the automatic payments screen. */
  fun startAutomaticPayments(allowAutoPayments: Boolean)

  /** Shows a screen where the user can edit an invoice's details. */
  fun startInvoiceDetails(
    detailsInfo: EditInvoiceDetailsInfo,
    disableId: Boolean
  )

  /** Shows a screen where the user can attach files to an invoice. */
  fun startInvoiceAttachment(startAttachmentInfo: StartAttachmentInfo)

  /**
   * Takes the same details type as startInvoiceDetails, but has no disableId flag.
   */
  fun startEstimateDetails(detailsInfo: EditInvoiceDetailsInfo)

  fun startAdditionalRecipients(recipients: List<String>)

  /**
   * Lets components nested under this one obtain the runner.
   */
  interface ParentComponent {
    fun editInvoiceWorkflowRunner(): EditInvoiceWorkflowRunner
  }

  /**
   * Passing NEW_PAYMENT_REQUEST as the index to startEditingPaymentRequest asks for a new request.
   * Minus one is never a valid list index, so it cannot match an existing request.
   */
  companion object {
    /** Index meaning a new payment request rather than an existing one. */
    const val NEW_PAYMENT_REQUEST = -1
  }
}
