package com.squareup.checkoutflow

import com.squareup.checkoutflow.datamodels.CheckoutSettingConfigurations
import com.squareup.protos.common.Money

/**
 * Builds the sub-configurations of [CheckoutSettingConfigurations].
 */
interface CheckoutSettingConfigurationsFactory {
  /**
   * Return the [CheckoutSettingConfigurations.TipConfiguration] of checkout setting based on the
   * given amount due.
   */
  fun calculateTipping(
    amountDue: Money
  ): CheckoutSettingConfigurations.TipConfiguration

  /**
   * Return the [CheckoutSettingConfigurations.ReceiptConfiguration] of checkout setting.
   */
  fun determineReceiptConfiguration(): CheckoutSettingConfigurations.ReceiptConfiguration

  /**
   * Return the [CheckoutSettingConfigurations.BuyerLanguageConfiguration] of checkout setting.
   */
  fun determineBuyerLanguageConfiguration(): CheckoutSettingConfigurations.BuyerLanguageConfiguration
}
