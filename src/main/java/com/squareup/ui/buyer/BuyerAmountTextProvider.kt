/*
 * Produces the amount, tip and auto-gratuity text shown to the buyer from the current transaction.
 * Each pair of properties runs one private builder twice: once with the injected money formatter,
 * and once with the buyer locale override's formatter. The buyer result is wrapped in a
 * LocaleTextModel tagged with the buyer locale. The base amount is the payment's tender amount
 * when a payment exists, otherwise the transaction's amount due. Every property read recomputes
 * its text, so it tracks the transaction's current state.
 */
package com.squareup.ui.buyer

import com.squareup.CountryCode
import com.squareup.buyer.language.BuyerLocaleOverride
import com.squareup.payment.Transaction
import com.squareup.protos.common.Money
import com.squareup.text.Formatter
import com.squareup.ui.resources.TextModel
import com.squareup.util.BuyerAmountText
import com.squareup.util.LocaleTextModel
import javax.inject.Inject

@Deprecated("Use [BuyerActionBarTextCreator]")
class BuyerAmountTextProvider @Inject constructor(
  private val transaction: Transaction,
  private val moneyFormatter: Formatter<Money>,
  private val buyerLocaleOverride: BuyerLocaleOverride,
  private val countryCode: CountryCode,
  private val amountText: BuyerAmountText
) : FormattedTotalProvider {
  override val formattedAmountDueAutoGratuityAndTip:
    TextModel<CharSequence>? get() = getFormattedAmountDueAutoGratuityAndTip(moneyFormatter)

  override val buyerFormattedAmountDueAutoGratuityAndTip:
    TextModel<CharSequence>? get() = getFormattedAmountDueAutoGratuityAndTip(buyerLocaleOverride.buyerMoneyFormatter)
    ?.let { LocaleTextModel<CharSequence>(buyerLocaleOverride.buyerLocale, it) }

  /**
   * Returns null when there is neither a non-zero tip nor auto gratuity. Otherwise it picks auto
   * gratuity with tip, auto gratuity alone, or tip alone. The parameter shadows the field so the
   * merchant and buyer variants share this logic.
   */
  private fun getFormattedAmountDueAutoGratuityAndTip(moneyFormatter: Formatter<Money>): TextModel<CharSequence>? {
    val hasNonZeroTip = transaction.hasNonZeroTip()
    val hasAutoGratuity = transaction.hasAutoGratuity()
    if (!hasNonZeroTip && !hasAutoGratuity) {
      return null
    }

    return if (hasAutoGratuity) {
      val autoGratuityAmountDue: Money = transaction.getAutoGratuityAmountDue()
      // The non-null assertions on getTip() below are reached only on branches where
      // hasNonZeroTip() returned true.
      if (hasNonZeroTip) {
        amountText.autoGratuityAndTipText(
          tenderAmount,
          transaction.getTip()!!,
          autoGratuityAmountDue,
          moneyFormatter,
          countryCode
        )
      } else {
        amountText.autoGratuityNoTipText(
          tenderAmount,
          autoGratuityAmountDue,
          moneyFormatter,
          countryCode
        )
      }
    } else {
      amountText.tipText(tenderAmount, transaction.getTip()!!, moneyFormatter)
    }
  }

  override val formattedTotalAmount: TextModel<CharSequence>
    get() = getFormattedTotalAmount(moneyFormatter)

  override val buyerFormattedTotalAmount: TextModel<CharSequence>
    get() = getFormattedTotalAmount(buyerLocaleOverride.buyerMoneyFormatter)
      .let { LocaleTextModel<CharSequence>(buyerLocaleOverride.buyerLocale, it) }

  /**
   * Unlike the method above, this passes the tip even when it is null or zero, so it never returns
   * null.
   */
  private fun getFormattedTotalAmount(moneyFormatter: Formatter<Money>) =
    amountText.totalAmountText(tenderAmount, transaction.getTip(), moneyFormatter)

  private val tenderAmount
    get() = if (transaction.hasPayment()) {
      transaction.requirePayment()
        .tenderAmount
    } else transaction.amountDue
}
