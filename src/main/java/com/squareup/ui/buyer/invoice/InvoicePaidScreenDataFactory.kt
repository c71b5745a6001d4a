/*
 * Builds the titles and glyphs for the invoice-paid screen from the receipt for the transaction's
 * last payment, the card reader hub, offline state and customer-management settings. The receipt
 * is fetched again on every access, so the title and subtitle methods need a receipt for the last
 * payment to exist when they are called. The title methods choose between change, tendered total,
 * tip and remaining-balance wording. The glyph methods choose between remove-card, paid and
 * save-card states.
 */
package com.squareup.ui.buyer.invoice

import com.squareup.cardreader.CardReaderHub
import com.squareup.cardreader.CardReaderId
import com.squareup.crm.CustomerManagementSettings
import com.squareup.glyph.GlyphTypeface
import com.squareup.payment.BillPayment
import com.squareup.payment.OfflineModeMonitor
import com.squareup.payment.Payment
import com.squareup.payment.PaymentReceipt
import com.squareup.payment.Transaction
import com.squareup.protos.common.Money
import com.squareup.sdk.reader.api.R
import com.squareup.text.Formatter
import com.squareup.util.Res
import com.squareup.util.Strings
import com.squareup.util.ViewString.TextString
import javax.inject.Inject

class InvoicePaidScreenDataFactory @Inject constructor(
  private val res: Res,
  private val moneyFormatter: Formatter<Money>,
  private val transaction: Transaction,
  private val cardReaderHub: CardReaderHub,
  private val offlineMode: OfflineModeMonitor,
  private val customerManagementSettings: CustomerManagementSettings
) {

  /**
   * Read again on each get, so callers see the current last payment rather than one captured at
   * construction.
   */
  private val receipt: PaymentReceipt
    get() = transaction.requireReceiptForLastPayment()

  fun actionBarTitle(): TextString {
    val asReturnsChange = receipt.asReturnsChange()
    val titleText: CharSequence

    // A null asReturnsChange gives the formatted payment total. Otherwise change that is null or
    // zero (see isZero) gives the no-change title, and any other amount is put in the phrase.
    if (asReturnsChange == null) {
      titleText = moneyFormatter.format(receipt.payment.total)
    } else {
      titleText = if (isZero(asReturnsChange.change)) {
        res.getString(R.string.buyer_send_receipt_title_no_change)
      } else {
        res.phrase(R.string.buyer_send_receipt_title_cash_change_only)
            .put("amount", moneyFormatter.format(asReturnsChange.change))
            .format()
      }
    }

    return TextString(titleText)
  }

  fun actionBarSubtitle(): TextString? {
    val asReturnsChange = receipt.asReturnsChange()
    val remainingBalance = receipt.remainingBalance
    val remainingBalanceText = receipt.getRemainingBalanceText(res)
    val tipMoney = receipt.payment.tip

    // Cases are checked in order, so a nonzero tendered amount wins over tip and balance: tendered
    // 20.00 shows the tendered subtitle even when a tip exists. Balance text is used only when
    // both remainingBalance and its text are present.
    val subText: CharSequence? = when {
      (asReturnsChange != null && !isZero(asReturnsChange.tendered)) -> {
        // Show the tendered total unless it is zero.
        res.phrase(R.string.buyer_send_receipt_title_no_change_sub)
            .put("total", moneyFormatter.format(asReturnsChange.tendered))
            .format()
      }
      // No remaining balance to show.
      (remainingBalance == null || Strings.isBlank(remainingBalanceText)) -> {
        // If this payment has a tip, show it.
        if (tipMoney != null && tipMoney.amount!! > 0) {
          val total = receipt.payment.tenderAmount
          res.phrase(R.string.buyer_payment_note_tip)
              .put("amount", moneyFormatter.format(total))
              .put("tip", moneyFormatter.format(tipMoney))
              .format()
        } else {
          null
        }
      }
      else -> {
        // Otherwise, show remaining balance.
        remainingBalanceText
      }
    }

    // Null means no subtitle at all, for example a receipt without change, without a balance and
    // with a missing or zero tip.
    return if (subText != null) TextString(subText) else null
  }

  fun glyphTitle(
    smartCardReaderId: CardReaderId?,
    isLastPayment: Boolean
  ): String = when {
    // The remove-card title takes priority over both paid titles whenever a card is still present
    // in the given smart card reader.
    shouldRemoveCard(smartCardReaderId) ->
      res.getString(R.string.please_remove_card_title)
    isLastPayment ->
      res.getString(R.string.invoice_paid)
    else ->
      res.getString(R.string.invoice_paid_transaction_complete)
  }

  fun glyphSubtitle(
    isLastPayment: Boolean,
    remainingBalance: Money?
  ): String? = when {
    // Only non-last payments get the remaining-balance line; the last payment gets no subtitle.
    !isLastPayment ->
      res.phrase(R.string.invoice_paid_remaining_balance)
          .put("amount", moneyFormatter.format(remainingBalance))
          .format()
          .toString()
    else ->
      null
  }

  /**
   * Returns the save-card glyph, or null when offline, when [payment] is *not* a [BillPayment],
   * when the card button is disabled, or when the card is already on file.
   */
  fun addCardGlyph(payment: Payment): GlyphTypeface.Glyph? {
    // The checks short-circuit in order, and once `payment !is BillPayment` is false, payment is
    // smart-cast so the two helper calls can take it as a BillPayment.
    return when
    {
      offlineMode.isInOfflineMode ||
          payment !is BillPayment ||
          !cardButtonEnabled(payment) ||
          cardAlreadyOnFile(payment) ->
        null

      else -> {
        GlyphTypeface.Glyph.SAVE_CARD
      }
    }
  }

  private fun cardButtonEnabled(billPayment: BillPayment): Boolean {
    // Whether the card button is enabled depends on whether a mag-stripe or EMV tender is still in
    // flight, as judged by the settings.
    return customerManagementSettings.showCardButtonEnabledForTenderType(
      billPayment.hasMagStripeTenderInFlight(), billPayment.hasEmvTenderInFlight())
  }

  private fun cardAlreadyOnFile(billPayment: BillPayment): Boolean {
    // A card counts as on file only when the payment has a customer and one of the instrument
    // details matches the card. A null details list counts as not on file.
    return billPayment.hasCustomer() &&
        billPayment.customerInstrumentDetails?.any { sameCard(it.display_details, billPayment.card) } == true
  }

  private fun shouldRemoveCard(smartCardReaderId: CardReaderId?): Boolean {
    // A null id, an unknown reader or missing reader info all count as no card present.
    if (smartCardReaderId == null) return false
    return cardReaderHub.getCardReader(smartCardReaderId)?.cardReaderInfo?.isCardPresent ?: false
  }
}
