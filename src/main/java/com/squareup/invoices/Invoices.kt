package com.squareup.invoices

import com.squareup.crm.util.RolodexContactHelper
import com.squareup.money.MoneyBuilder
import com.squareup.money.MoneyMath
import com.squareup.money.minus
import com.squareup.money.plus
import com.squareup.protos.client.invoice.Invoice
import com.squareup.protos.client.invoice.InvoiceContact
import com.squareup.protos.client.invoice.InvoiceDisplayDetails
import com.squareup.protos.client.invoice.InvoiceTenderDetails
import com.squareup.protos.client.invoice.PaymentRequest
import com.squareup.protos.client.rolodex.Contact
import com.squareup.protos.common.CurrencyCode
import com.squareup.protos.common.Money
import com.squareup.util.Clock
import com.squareup.util.ProtoDates
import kotlin.jvm.JvmOverloads
import shadow.com.squareup.protos.common.time.YearMonthDay

fun Invoice.Builder.getRemainderDueOn(firstSentDate: YearMonthDay) =
  getRemainderPaymentRequest(payment_request).calculateDueDate(firstSentDate)

fun InvoiceDisplayDetails.getRemainderDueOn(clock: Clock): YearMonthDay {
  return getRemainderPaymentRequest(invoice.payment_request).calculateDueDate(
      getFirstSentDate(this, invoice.scheduled_at, clock))
}

/**
 * Read from the last request. updateAllPaymentRequests keeps the method the same on every request.
 * Throws if there are no requests.
 */
val Invoice.Builder.paymentMethod: Invoice.PaymentMethod
  get() = payment_request.last().payment_method

fun Invoice.Builder.getInstrumentToken(allowWithPaymentSchedule: Boolean): String? {
  return payment_request.getInstrumentToken(allowWithPaymentSchedule)
}

/**
 * Tipping lives only on the last request, which setTippingEnabled writes.
 */
val Invoice.Builder.isTippingEnabled: Boolean
  get() = payment_request.last().tipping_enabled

fun Invoice.getRemainderDueOn(firstSentDate: YearMonthDay) =
  getRemainderPaymentRequest(payment_request).calculateDueDate(firstSentDate)

val Invoice.paymentMethod: Invoice.PaymentMethod
  get() = payment_request.last().payment_method

fun Invoice.getInstrumentToken(allowWithPaymentSchedule: Boolean): String? {
  return payment_request.getInstrumentToken(allowWithPaymentSchedule)
}

val Invoice.isTippingEnabled: Boolean
  get() = payment_request.last().tipping_enabled

fun Invoice.Builder.updateDueDate(
  firstSentDate: YearMonthDay,
  newDueDate: YearMonthDay
): Invoice.Builder {
  return updateRemainderPaymentRequest {
    // Stored as a day count relative to the first sent date. A due date 30 days after that date
    // stores 30.
    relative_due_on(ProtoDates.countDaysBetweenAsUTC(firstSentDate, newDueDate))
  }
}

/**
 * Note: By default, if the payment method is switched to [Invoice.PaymentMethod.CARD_ON_FILE],
 * the deposit and installments are removed. To avoid this, set
 * [keepPaymentScheduleWhenCardOnFile] to true.
 */
@JvmOverloads
fun Invoice.Builder.updatePaymentMethod(
  paymentMethod: Invoice.PaymentMethod,
  keepPaymentScheduleWhenCardOnFile: Boolean = false
): Invoice.Builder {
  // Switching to card on file drops the deposit and installments unless they are kept; any
  // other method clears the instrument token.
  if (paymentMethod == Invoice.PaymentMethod.CARD_ON_FILE && !keepPaymentScheduleWhenCardOnFile) {
    // Card on file keeps its instrument token here, while every other method clears it. The
    // payment method is set after this trim, so only the surviving requests receive it.
    payment_request = payment_request.removeDeposit().removeInstallments()
  } else if (paymentMethod != Invoice.PaymentMethod.CARD_ON_FILE) {
    updateInstrumentToken(null)
  }
  // Runs after the list change above, so the new method reaches every remaining request.
  return updateAllPaymentRequests { payment_method(paymentMethod) }
}

fun Invoice.Builder.updateInstrumentToken(instrumentToken: String?): Invoice.Builder {
  return updateAllPaymentRequests { instrument_token(instrumentToken) }
}

fun Invoice.Builder.setTippingEnabled(allowTips: Boolean): Invoice.Builder =
  updateLastPaymentRequest {
    tipping_enabled = allowTips
  }

/**
 * Invokes [block] on the remainder [PaymentRequest] and replaces all remainder
 * [PaymentRequest]s with the result.
 *
 * This method ensures there is one and only one remainder [PaymentRequest] for the invoice.
 */
fun Invoice.Builder.updateRemainderPaymentRequest(block: PaymentRequest.Builder.() -> Unit):
  Invoice.Builder {
  // Every REMAINDER entry is dropped and one rebuilt remainder is appended at the end, so any
  // duplicates collapse into a single remainder.
  payment_request(getRemainderPaymentRequest(payment_request)
    .newBuilder()
    .apply(block)
    .build()
    .let { remainderPayReq ->
      payment_request.filterNot { it.amount_type == PaymentRequest.AmountType.REMAINDER } + remainderPayReq
    })
  return this
}

/**
 * Invokes [block] and sets the result on all [PaymentRequest]s.
 *
 * This method ensures that all [PaymentRequest]s share certain values (ex. payment_method).
 */
fun Invoice.Builder.updateAllPaymentRequests(block: PaymentRequest.Builder.() -> Unit):
  Invoice.Builder {
  payment_request(payment_request.map {
    it.newBuilder()
      .apply(block)
      .build()
  })
  return this
}

/**
 * Invokes [block] and sets the result on the last [PaymentRequest] of the [Invoice].
 *
 * This method makes the invokes only on the last [PaymentRequest] and is necessary for attributes
 * that should only be present in the last [PaymentRequest] (ex. tipping).
 */
fun Invoice.Builder.updateLastPaymentRequest(block: PaymentRequest.Builder.() -> Unit):
  Invoice.Builder {
  // The last request is removed and its rebuilt copy appended, so it stays in the last position
  // where tipping is read. Throws if the list is empty.
  payment_request = payment_request.toMutableList().apply {
    val lastPayReq = last().run {
      remove(this)
      newBuilder()
    }.apply(block).build()
    add(lastPayReq)
  }
  return this
}

fun Invoice.getTotalWithoutTip(): Money {
  return MoneyMath.subtractNullSafe(
      cart.amounts.total_money,
      cart.amounts.tip_money
  )
}

fun Invoice.Builder.getTotalWithoutTip(): Money {
  return MoneyMath.subtractNullSafe(
      cart.amounts.total_money,
      cart.amounts.tip_money
  )
}

fun Invoice.Builder.removePaymentRequests(predicate: (PaymentRequest) -> Boolean)
  : Invoice.Builder {
  payment_request(payment_request.filterNot(predicate))
  return this
}

fun getFirstSentDate(
  detailsWrapper: DisplayDetails?,
  invoice: Invoice.Builder,
  clock: Clock
): YearMonthDay {
  // Any wrapper that is not DisplayDetails.Invoice is treated as having no details, so the date
  // falls back to scheduled_at or today.
  val details = (detailsWrapper as? DisplayDetails.Invoice)?.details
  return getFirstSentDate(details, invoice.scheduled_at, clock)
}

fun getFirstSentDate(
  detailsWrapper: DisplayDetails?,
  invoice: Invoice,
  today: YearMonthDay
): YearMonthDay {
  val details = (detailsWrapper as? DisplayDetails.Invoice)?.details
  return getFirstSentDate(details, invoice.scheduled_at, today)
}

fun getFirstSentDate(
  detailsWrapper: DisplayDetails?,
  invoice: Invoice.Builder,
  today: YearMonthDay
): YearMonthDay {
  val details = (detailsWrapper as? DisplayDetails.Invoice)?.details
  return getFirstSentDate(details, invoice.scheduled_at, today)
}

fun getFirstSentDate(
  detailsWrapper: DisplayDetails?,
  invoice: Invoice,
  clock: Clock
): YearMonthDay {
  val details = (detailsWrapper as? DisplayDetails.Invoice)?.details
  return getFirstSentDate(details, invoice.scheduled_at, clock)
}

/**
 * Fetches the first sent date from [InvoiceDisplayDetails]. If null, it returns the
 * invoice's scheduled delivery date. If that's null, it returns today.
 */
fun getFirstSentDate(
  invoiceDisplayDetails: InvoiceDisplayDetails?,
  scheduledAt: YearMonthDay?,
  clock: Clock
): YearMonthDay {
  val today = InvoiceDateUtility.getToday(clock)
  return getFirstSentDate(invoiceDisplayDetails, scheduledAt, today)
}

fun getFirstSentDate(
  invoiceDisplayDetails: InvoiceDisplayDetails?,
  scheduledAt: YearMonthDay?,
  today: YearMonthDay
): YearMonthDay {
  // Precedence is the recorded first sent date, then the scheduled date, then today.
  return invoiceDisplayDetails?.first_sent_date ?: scheduledAt ?: today
}

fun InvoiceDisplayDetails.isPartiallyPaid(
  currencyCode: CurrencyCode
): Boolean = isPartiallyPaid(
    payment_request_state,
    refund,
    invoice.cart.amounts.total_money,
    currencyCode
)

/**
 * Sets the payer to the contact if the contact has a name or email property.
 *
 * @return true if the payer was able to be set, false otherwise.
 */
fun Invoice.Builder.setPayerFromContact(contact: Contact): Boolean {
  val name = RolodexContactHelper.getDisplayNameOrNull(contact)
  val email = RolodexContactHelper.getEmail(contact)

  // The payer is left unchanged when both the name and the email are null or blank.
  if (name.isNullOrBlank() && email.isNullOrBlank()) {
    return false
  } else {
    payer(contact.toInvoiceContact())
    return true
  }
}

fun InvoiceDisplayDetails.totalPaid(): Money {
  val currencyCode = invoice.cart.amounts.total_money.currency_code
  // reduce would throw on an empty list, so having no payments yields zero in the cart total's
  // currency.
  return if (payments.isEmpty()) {
    MoneyBuilder.of(0L, currencyCode)
  } else {
    payments.toList()
        .map(InvoiceTenderDetails::total_amount)
        .reduce { acc, money -> acc + money }
  }
}

fun InvoiceDisplayDetails.totalRemaining(): Money {
  // For example, a total of 100 with a tip of 10 and 50 paid leaves 40. The tip never counts
  // toward what is owed.
  return invoice.getTotalWithoutTip() - totalPaid()
}

fun Contact?.toInvoiceContact(): InvoiceContact? {
  if (this == null) {
    return null
  }
  return InvoiceContact.Builder()
      .buyer_email(RolodexContactHelper.getEmail(this))
      .buyer_name(RolodexContactHelper.getDisplayNameOrNull(this))
      .buyer_phone_number(this.profile.phone_number)
      .buyer_company_name(profile.company_name)
      .buyer_billing_address(profile.address)
      .contact_token(contact_token)
      .build()
}

private fun List<PaymentRequest>?.getInstrumentToken(allowWithPaymentSchedule: Boolean): String? {
  return when {
    this == null -> null
    // Reads the token from the first request. Without allowWithPaymentSchedule, a token is
    // returned only when isFull holds.
    allowWithPaymentSchedule || isFull -> first().instrument_token
    else -> null
  }
}

/**
 * Returns null if all fields of this [InvoiceContact] are null, otherwise returns this contact.
 */
fun InvoiceContact?.nullIfAllFieldsNull(): InvoiceContact? {
  // Returns the contact when any one field is set, so a contact carrying only a token is kept.
  return when {
    this != null && (
        buyer_billing_address != null ||
            buyer_company_name != null ||
            buyer_email != null ||
            buyer_name != null ||
            buyer_phone_number != null ||
            contact_token != null) -> this
    else -> null
  }
}
