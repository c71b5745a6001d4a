/*
 * Builds the localized title and subtitle texts for the buyer action bar, both while paying and on
 * the receipt. Each public method makes a MoneyFormatter for the buyer's locale and asks
 * BuyerAmountText for a text model. The text model is chosen by the payment's state: cash change,
 * tip, auto-gratuity, remaining amount or remaining balance. The result is wrapped in a
 * LocaleTextModel for that same locale. The subtitle paths share one private helper that picks
 * text from the auto-gratuity and tip combination, and subtitles come back null when nothing
 * applies. The only state the class keeps is the injected BuyerAmountText, so the methods need no
 * call order.
 */
package com.squareup.ui.buyer.actionbar

import com.squareup.CountryCode
import com.squareup.checkoutflow.datamodels.PaymentTypeInfo
import com.squareup.checkoutflow.datamodels.PaymentTypeInfo.CashPaymentInfo
import com.squareup.checkoutflow.datamodels.PaymentTypeInfo.CashPaymentInfo.Change.HasChange
import com.squareup.checkoutflow.datamodels.PaymentTypeInfo.CashPaymentInfo.Change.NoChange
import com.squareup.checkoutflow.datamodels.PaymentTypeInfo.PaymentInfo
import com.squareup.checkoutflow.datamodels.PaymentTypeInfo.PaymentInfo.AutoGratuity
import com.squareup.checkoutflow.datamodels.PaymentTypeInfo.PaymentInfo.AutoGratuity.HasAutoGratuity
import com.squareup.checkoutflow.datamodels.PaymentTypeInfo.PaymentInfo.RemainingBalance.HasRemainingBalance
import com.squareup.checkoutflow.datamodels.PaymentTypeInfo.PaymentInfo.TipSelection
import com.squareup.checkoutflow.datamodels.PaymentTypeInfo.PaymentInfo.TipSelection.HasTip
import com.squareup.checkoutflow.datamodels.PaymentTypeInfo.RemainingAmount.HasRemainingAmount
import com.squareup.money.MoneyFormatter
import com.squareup.money.MoneyLocaleFormatter
import com.squareup.protos.common.Money
import com.squareup.ui.resources.TextModel
import com.squareup.util.BuyerAmountText
import com.squareup.util.LocaleTextModel
import java.util.Locale
import javax.inject.Inject

class BuyerActionBarTextCreator @Inject constructor(
  private val buyerAmountText: BuyerAmountText
) {

  fun createTitle(
    buyerLocale: Locale,
    tenderedAmount: Money,
    tipSelection: TipSelection
  ): TextModel<CharSequence> {
    val moneyFormatter = getMoneyFormatter(buyerLocale)
    // Any tip selection other than HasTip passes a null tip to totalAmountText.
    val textModel = buyerAmountText.totalAmountText(
        tenderedAmount, (tipSelection as? HasTip)?.tip, moneyFormatter
    )

    return LocaleTextModel(buyerLocale, textModel)
  }

  fun createSubtitle(
    buyerLocale: Locale,
    autoGratuity: AutoGratuity,
    tipSelection: TipSelection,
    tenderedAmount: Money,
    countryCode: CountryCode
  ): TextModel<CharSequence>? {
    val moneyFormatter = getMoneyFormatter(buyerLocale)
    val message = getFormattedAmountDueAutoGratuityAndTip(
        autoGratuity, tipSelection, tenderedAmount, moneyFormatter, countryCode
    )
    // When there is neither auto-gratuity nor a tip, the helper returns null, so the caller gets
    // no subtitle instead of an empty text model.
    return message?.let { LocaleTextModel(buyerLocale, it) }
  }

  fun createReceiptTitle(
    paymentTypeInfo: PaymentTypeInfo,
    buyerLocale: Locale
  ): LocaleTextModel<CharSequence> {
    val moneyFormatter = getMoneyFormatter(buyerLocale)

    val textModel = when (paymentTypeInfo) {
      is CashPaymentInfo -> {
        // A cash receipt is titled by its change (or the no-change text), while a PaymentInfo
        // receipt gets the same total-amount title that createTitle builds.
        when (val change = paymentTypeInfo.change) {
          is HasChange -> buyerAmountText.changeText(
              change.change, moneyFormatter
          )
          NoChange -> buyerAmountText.noChangeText()
        }
      }
      is PaymentInfo -> {
        buyerAmountText.totalAmountText(
            paymentTypeInfo.tenderedAmount,
            (paymentTypeInfo.tipSelection as? HasTip)?.tip,
            moneyFormatter
        )
      }
    }

    return LocaleTextModel(buyerLocale, textModel)
  }

  fun createReceiptSubtitle(
    paymentTypeInfo: PaymentTypeInfo,
    countryCode: CountryCode,
    buyerLocale: Locale
  ): LocaleTextModel<CharSequence>? {
    val moneyFormatter = getMoneyFormatter(buyerLocale)

    val textModel = when (paymentTypeInfo) {
      is CashPaymentInfo -> {
        // A remaining amount takes precedence over the plain cash line. For example, a tender of
        // amount 0 with no remaining amount yields null.
        when (val remainingAmount = paymentTypeInfo.remainingAmount) {
          is HasRemainingAmount -> buyerAmountText.cashRemainingAmountText(
              remainingAmount.remainingAmount, paymentTypeInfo.tenderedAmount, moneyFormatter
          )
          // A zero cash tender gets no subtitle.
          else -> if (paymentTypeInfo.tenderedAmount.amount != 0L) {
            buyerAmountText.cashText(paymentTypeInfo.tenderedAmount, moneyFormatter)
          } else {
            null
          }
        }
      }
      is PaymentInfo -> {
        // For non-cash payments the checks run in this order: remaining amount, then the prebuilt
        // remaining-balance text, then the auto-gratuity and tip line. That last line can itself
        // be null.
        when (val remainingAmount = paymentTypeInfo.remainingAmount) {
          is HasRemainingAmount -> buyerAmountText.remainingAmountText(
              remainingAmount.remainingAmount, moneyFormatter
          )
          else -> when (val remainingBalance = paymentTypeInfo.remainingBalance) {
            is HasRemainingBalance -> remainingBalance.remainingBalanceText
            else -> getFormattedAmountDueAutoGratuityAndTip(
                paymentTypeInfo.autoGratuity,
                paymentTypeInfo.tipSelection,
                paymentTypeInfo.tenderedAmount,
                moneyFormatter,
                countryCode
            )
          }
        }
      }
    }

    // A null result from any branch becomes a null subtitle rather than a wrapped empty model.
    return textModel?.let { LocaleTextModel(buyerLocale, it) }
  }

  private fun getMoneyFormatter(buyerLocale: Locale): MoneyFormatter {
    // A new formatter is built on every call, and its locale supplier returns the buyerLocale
    // passed to that call.
    return MoneyFormatter({ buyerLocale }, MoneyLocaleFormatter())
  }

  private fun getFormattedAmountDueAutoGratuityAndTip(
    autoGratuity: AutoGratuity,
    tipSelection: TipSelection,
    tenderedAmount: Money,
    moneyFormatter: MoneyFormatter,
    countryCode: CountryCode
  ): TextModel<CharSequence>? {
    // There are four cases: both auto-gratuity and a tip give the combined text, auto-gratuity
    // alone gives the no-tip text, a tip alone gives the tip text, and neither gives null.
    val hasAutoGratuity = autoGratuity is HasAutoGratuity
    return if (hasAutoGratuity && tipSelection is HasTip) {
      // The explicit cast is needed because the hasAutoGratuity boolean does not smart-cast
      // autoGratuity.
      buyerAmountText.autoGratuityAndTipText(
          tenderedAmount,
          tipSelection.tip,
          (autoGratuity as HasAutoGratuity).amount,
          moneyFormatter,
          countryCode
      )
    } else if (hasAutoGratuity) {
      buyerAmountText.autoGratuityNoTipText(
          tenderedAmount, (autoGratuity as HasAutoGratuity).amount, moneyFormatter, countryCode
      )
    } else if (tipSelection is HasTip) {
      // Unlike the auto-gratuity texts, tipText takes no country code.
      buyerAmountText.tipText(tenderedAmount, tipSelection.tip, moneyFormatter)
    } else {
      null
    }
  }
}
