package com.squareup.balance.core.utility

/**
 * Utility to format a business name for display, truncating names that are too long.
 */
object BusinessNameFormatter {

  private const val MAX_DISPLAY_LENGTH = 26

  fun formatBusinessName(businessName: String): FormatResult {
    return when {
      // A name of exactly 26 characters stays Unchanged. A 30-character name yields its first 26
      // as Truncated, with no ellipsis.
      businessName.length > MAX_DISPLAY_LENGTH -> {
        FormatResult.Truncated(businessName.substring(0, MAX_DISPLAY_LENGTH))
      }
      else -> {
        FormatResult.Unchanged(businessName)
      }
    }
  }

  sealed class FormatResult {
    abstract val text: String
    data class Unchanged(override val text: String) : FormatResult()
    data class Truncated(override val text: String) : FormatResult()
  }
}
