package com.squareup.buyer.language

import java.util.Locale

/**
 * Result of the language flow: either a cancel or a chosen locale.
 */
sealed class BuyerLanguageSelectionOutput {
  /** User canceled the flow without selecting a locale. */
  object Canceled : BuyerLanguageSelectionOutput()

  /**
   * User selected a new [locale] for buyer-facing text.
   */
  data class LanguageSelected(val locale: Locale) : BuyerLanguageSelectionOutput()
}
