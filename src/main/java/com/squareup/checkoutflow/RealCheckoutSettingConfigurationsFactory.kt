/*
 * Derives the tipping, receipt and buyer-language settings a checkout uses, each from its own
 * source: the current transaction's tip settings, the fast-checkout receipt setting and a feature
 * flag. The three methods share no state and may be called in any order. Only tipping depends on
 * an argument, the amount due.
 */
package com.squareup.checkoutflow

import com.squareup.checkoutflow.datamodels.CheckoutSettingConfigurations
import com.squareup.checkoutflow.datamodels.CheckoutSettingConfigurations.BuyerLanguageConfiguration.BuyerLanguageDisabled
import com.squareup.checkoutflow.datamodels.CheckoutSettingConfigurations.BuyerLanguageConfiguration.BuyerLanguageEnabled
import com.squareup.checkoutflow.datamodels.CheckoutSettingConfigurations.ReceiptConfiguration.ReceiptDisabled
import com.squareup.checkoutflow.datamodels.CheckoutSettingConfigurations.ReceiptConfiguration.ReceiptEnabled
import com.squareup.checkoutflow.datamodels.CheckoutSettingConfigurations.TipConfiguration.TipDisabled
import com.squareup.checkoutflow.datamodels.CheckoutSettingConfigurations.TipConfiguration.TipEnabled
import com.squareup.checkoutflow.datamodels.PaymentTypeInfo.PaymentInfo.AutoGratuity.HasAutoGratuity
import com.squareup.checkoutflow.datamodels.PaymentTypeInfo.PaymentInfo.AutoGratuity.NoAutoGratuity
import com.squareup.payment.Transaction
import com.squareup.protos.common.Money
import com.squareup.settings.server.AccountStatusSettings
import com.squareup.settings.server.Features
import com.squareup.tipping.TippingCalculator
import com.squareup.ui.settings.signatureAndReceipt.SkipReceiptScreenSettings
import javax.inject.Inject

internal class RealCheckoutSettingConfigurationsFactory @Inject constructor(
  private val transaction: Transaction,
  private val skipReceiptScreenSettings: SkipReceiptScreenSettings,
  private val settings: AccountStatusSettings,
  private val features: Features
) : CheckoutSettingConfigurationsFactory {
  override fun calculateTipping(amountDue: Money): CheckoutSettingConfigurations.TipConfiguration {
    val tipConfig = transaction.tipSettings
    return if (tipConfig.isEnabled) {
      // The calculator is built on each call from the transaction's current tip settings, so the
      // tip options follow the latest configuration.
      val tippingCalculator = TippingCalculator(tipConfig)
      // This value is read once and used twice: to choose the auto-gratuity variant, and to tell
      // the calculator whether auto gratuity is present when it produces tip options.
      val hasAutoGratuity = transaction.hasAutoGratuity()
      val autoGratuity = if (hasAutoGratuity) {
        HasAutoGratuity(transaction.autoGratuityAmountDue)
      } else {
        NoAutoGratuity
      }
      TipEnabled(
          autoGratuity = autoGratuity,
          usingCustomAmount = tipConfig.isUsingCustomAmounts,
          tipOptionAmounts = tippingCalculator.tipOptions(amountDue, hasAutoGratuity),
          customMaxTipAmount = tippingCalculator.customTipMaxMoney(amountDue)
      )
    } else {
      TipDisabled
    }
  }

  override fun determineReceiptConfiguration(): CheckoutSettingConfigurations.ReceiptConfiguration {
    // Skipping the receipt screen for fast checkout overrides every other setting. SMS support
    // from the payment settings matters only when skipping is off.
    return if (skipReceiptScreenSettings.skipReceiptScreenForFastCheckout()) {
      ReceiptDisabled
    } else {
      ReceiptEnabled(
          smsReceiptsEnabled = settings.paymentSettings.supportsSms()
      )
    }
  }

  override fun determineBuyerLanguageConfiguration(): CheckoutSettingConfigurations.BuyerLanguageConfiguration {
    // Buyer language selection is offered only when the CAN_USE_BUYER_LANGUAGE_SELECTION feature
    // is enabled.
    return if (features.isEnabled(Features.Feature.CAN_USE_BUYER_LANGUAGE_SELECTION)) {
      BuyerLanguageEnabled
    } else {
      BuyerLanguageDisabled
    }
  }
}
