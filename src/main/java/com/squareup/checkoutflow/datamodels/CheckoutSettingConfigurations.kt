/*
 * Groups the checkout settings for buyer language, receipts and tips into sealed types. Each one
 * is either a disabled object or an enabled variant; the receipt and tip variants carry extra
 * settings.
 */
package com.squareup.checkoutflow.datamodels

import com.squareup.protos.common.Money
import com.squareup.protos.common.tipping.TipOption

class CheckoutSettingConfigurations {
  sealed class BuyerLanguageConfiguration {
    object BuyerLanguageDisabled : BuyerLanguageConfiguration()
    object BuyerLanguageEnabled : BuyerLanguageConfiguration()
  }

  sealed class ReceiptConfiguration {
    object ReceiptDisabled : ReceiptConfiguration()
    data class ReceiptEnabled(val supportsSms: Boolean) : ReceiptConfiguration()
  }

  sealed class TipConfiguration {
    object TipDisabled : TipConfiguration()
    data class TipEnabled(
      val autoGratuity: PaymentTypeInfo.PaymentInfo.AutoGratuity,
      val isUsingCustomAmounts: Boolean,
      val tipOptions: List<TipOption>,
      val customTipMaxMoney: Money
    ) : TipConfiguration()

    /**
     * TipDisabled and any other non-TipEnabled value map to NoAutoGratuity, so callers always get
     * an auto-gratuity value without matching on the subtype.
     */
    fun toAutoGratuity(): PaymentTypeInfo.PaymentInfo.AutoGratuity {
      return (this as? TipEnabled)?.autoGratuity
          ?: PaymentTypeInfo.PaymentInfo.AutoGratuity.NoAutoGratuity
    }
  }
}
