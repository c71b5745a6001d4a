package com.squareup.buyer.language

import java.util.Locale

/**
 * Dictates which version of English to offer to the buyer.
 */
interface BuyerLocaleEnglishSelector {
  /**
   * @param deviceLocale the locale of the device
   */
  fun getCurrentEnglishLocale(deviceLocale: Locale): Locale
}
