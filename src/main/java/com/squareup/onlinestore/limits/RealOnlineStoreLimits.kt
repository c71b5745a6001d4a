/*
 * Builds the amount limits from the account's payment settings, turning the transaction minimum
 * and maximum into Money in the injected currency. isAmountValid checks a value against that
 * range. Both name limits share one 255-character cap.
 */
package com.squareup.onlinestore.limits

import com.squareup.money.MoneyBuilder
import com.squareup.money.MoneyMath
import com.squareup.protos.common.CurrencyCode
import com.squareup.protos.common.Money
import com.squareup.settings.server.AccountStatusSettings
import javax.inject.Inject

class RealOnlineStoreLimits @Inject constructor(
  settings: AccountStatusSettings,
  currencyCode: CurrencyCode
) : OnlineStoreLimits {

  companion object {
    private const val MAX_NAME_LENGTH = 255
  }

  /**
   * Settings are read once at construction, and each limit is stored in a val.
   */
  override val minAmount: Money = MoneyBuilder.of(
    settings.paymentSettings.transactionMinimum,
    currencyCode
  )

  override val maxAmount: Money = MoneyBuilder.of(
    settings.paymentSettings.transactionMaximum,
    currencyCode
  )

  override fun isAmountValid(amount: Money?): Boolean {
    return MoneyMath.inRange(amount, minAmount, maxAmount)
  }

  override val maxCharCountLimitForCheckoutLinkName: Int = MAX_NAME_LENGTH

  /**
   * A name is over the limit only when it is longer than 255 characters: 255 passes and 256 fails.
   */
  override fun nameExceedsCharCountLimitForCheckoutLink(name: CharSequence) = name.length > MAX_NAME_LENGTH

  override val maxCharCountLimitForCustomerFacingName: Int = MAX_NAME_LENGTH

  override fun customerFacingNameExceedsCharCountLimit(name: CharSequence) = name.length > MAX_NAME_LENGTH
}
