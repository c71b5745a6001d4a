/*
 * Builds the text models that buyers see on receipt, change and tip screens from Money values.
 * Most methods format each amount with the caller's Formatter, wrap it in FixedText and fill the
 * named placeholders of a string resource through PhraseModel. noChangeText returns a plain
 * resource string, and totalAmountText returns a bare FixedText. The class keeps no state, so its
 * methods can be called in any order.
 */
package com.squareup.util

import com.squareup.CountryCode
import com.squareup.money.MoneyMath
import com.squareup.protos.common.Money
import com.squareup.sdk.reader.api.R
import com.squareup.text.Formatter
import com.squareup.ui.resources.FixedText
import com.squareup.ui.resources.PhraseModel
import com.squareup.ui.resources.ResourceString
import com.squareup.ui.resources.TextModel
import javax.inject.Inject

class BuyerAmountText @Inject constructor() {
  fun changeText(
    change: Money,
    moneyFormatter: Formatter<Money>
  ): TextModel<CharSequence> {
    // The formatted change fills the "amount" placeholder.
    return PhraseModel(R.string.buyer_send_receipt_title_cash_change_only)
        .with("amount", FixedText(moneyFormatter.format(change)))
  }

  fun noChangeText(): TextModel<CharSequence> {
    return ResourceString(R.string.buyer_send_receipt_title_no_change)
  }

  fun cashRemainingAmountText(
    remainingAmount: Money,
    tenderAmount: Money,
    moneyFormatter: Formatter<Money>
  ): TextModel<CharSequence> {
    // remainingAmount fills "amount" and tenderAmount fills "total"; swapping them would swap the
    // two figures on screen.
    return PhraseModel(R.string.buyer_send_receipt_title_no_change_sub_with_remaining_balance)
        .with("amount", FixedText(moneyFormatter.format(remainingAmount)))
        .with("total", FixedText(moneyFormatter.format(tenderAmount)))
  }

  fun remainingAmountText(
    remainingAmount: Money,
    moneyFormatter: Formatter<Money>
  ): TextModel<CharSequence> {
    return PhraseModel(R.string.buyer_remaining_payment_due)
        .with("amount", FixedText(moneyFormatter.format(remainingAmount)))
  }

  fun cashText(
    tenderAmount: Money,
    moneyFormatter: Formatter<Money>
  ): TextModel<CharSequence> {
    return PhraseModel(R.string.buyer_send_receipt_title_no_change_sub)
        .with("total", FixedText(moneyFormatter.format(tenderAmount)))
  }

  fun autoGratuityAndTipText(
    tenderAmount: Money,
    tipAmount: Money,
    autoGratuityAmount: Money,
    moneyFormatter: Formatter<Money>,
    countryCode: CountryCode
  ): TextModel<CharSequence> {
    // The shown amount is the tender less the auto gratuity, found with MoneyMath.subtract. For
    // example, a tender of 50.00 with 8.00 auto gratuity shows 42.00 as amount and 8.00 as
    // auto_grat.
    val subTotal = MoneyMath.subtract(tenderAmount, autoGratuityAmount)
    // GB and AU get service charge wording; every other country gets auto gratuity wording.
    val phrase = when (countryCode) {
      CountryCode.GB, CountryCode.AU -> R.string.buyer_tip_plus_service_charge_plus_amount
      else -> R.string.buyer_tip_plus_auto_grat_plus_amount
    }
    return PhraseModel(phrase)
        .with("amount", FixedText(moneyFormatter.format(subTotal)))
        .with("auto_grat", FixedText(moneyFormatter.format(autoGratuityAmount)))
        .with("tip", FixedText(moneyFormatter.format(tipAmount)))
  }

  fun autoGratuityNoTipText(
    tenderAmount: Money,
    autoGratuityAmount: Money,
    moneyFormatter: Formatter<Money>,
    countryCode: CountryCode
  ): TextModel<CharSequence> {
    // This is the same subtraction as in the tipped case, but there is no tip placeholder to fill.
    val subTotal = MoneyMath.subtract(tenderAmount, autoGratuityAmount)
    val phrase = when (countryCode) {
      CountryCode.GB, CountryCode.AU -> R.string.buyer_tip_no_tip_amount_plus_service_charge
      else -> R.string.buyer_tip_no_tip_amount_plus_auto_grat
    }
    return PhraseModel(phrase)
        .with("amount", FixedText(moneyFormatter.format(subTotal)))
        .with("auto_grat", FixedText(moneyFormatter.format(autoGratuityAmount)))
  }

  fun tipText(
    tenderAmount: Money,
    tipAmount: Money,
    moneyFormatter: Formatter<Money>
  ): TextModel<CharSequence> {
    // Unlike the auto gratuity methods, the tender amount is shown as it is, with nothing taken
    // off.
    return PhraseModel(R.string.buyer_tip_plus_amount)
        .with("amount", FixedText(moneyFormatter.format(tenderAmount)))
        .with("tip", FixedText(moneyFormatter.format(tipAmount)))
  }

  fun totalAmountText(
    tenderAmount: Money,
    tipAmount: Money?,
    moneyFormatter: Formatter<Money>
  ): TextModel<CharSequence> {
    // sumNullSafe accepts a null tip; the !! turns a null sum into a NullPointerException instead
    // of passing null to the formatter.
    val totalAmount = MoneyMath.sumNullSafe(tenderAmount, tipAmount)!!
    return FixedText(moneyFormatter.format(totalAmount))
  }
}
