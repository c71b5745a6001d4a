/*
 * Caps typed money text at a limit: the text is parsed into Money, and an amount above max is
 * replaced by the formatted max, while null or unparsable text passes through unchanged.
 */
package com.squareup.money

import com.squareup.protos.common.Money
import com.squareup.text.Formatter
import com.squareup.text.Scrubber
import kotlin.math.pow

class MaxMoneyScrubber(
  private val moneyExtractor: MoneyExtractor,
  private val moneyFormatter: Formatter<Money>,
  var max: Money
) : Scrubber {

  override fun scrub(proposed: String?): String? {
    return if (proposed == null) {
      proposed
    } else {
      when (val amount = moneyExtractor.extractMoney(proposed)) {
        null -> proposed
        else -> {
          when {
            amount.amount > max.amount -> moneyFormatter.format(max).toString()
            else -> proposed
          }
        }
      }
    }
  }

  companion object {

    private const val MAX_PRICE_DIGITS = 8

    /**
     * Eight digits gives 10^8 − 1 = 99,999,999.
     */
    @JvmField
    val MAX_MONEY = (10.0.pow(MAX_PRICE_DIGITS.toDouble()) - 1).toLong()
  }
}
