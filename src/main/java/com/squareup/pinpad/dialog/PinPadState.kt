package com.squareup.pinpad.dialog

import java.util.Locale

/**
 * The state of the buyer-facing PIN pad.
 */
sealed class PinPadState {
  abstract val buyerLocale: Locale

  /**
   * Holds only a count of stars to show, never the digits.
   */
  data class AwaitingInput(
    override val buyerLocale: Locale,
    val starCount: Int
  ) : PinPadState()

  data class SubmittingInput(
    override val buyerLocale: Locale,
    val starCount: Int
  ) : PinPadState()

  /** Can attempt again */
  data class IncorrectAttempt(override val buyerLocale: Locale) : PinPadState()

  /** This is the final try. */
  data class FinalIncorrectAttempt(override val buyerLocale: Locale) : PinPadState()

  /**
   * Return a copy of this with a new [buyerLocale].
   */
  fun withBuyerLocale(buyerLocale: Locale): PinPadState {
    /**
     * The when covers every sealed subclass, so adding a state will not compile until it gets a
     * branch here.
     */
    return when (this) {
      is AwaitingInput -> copy(buyerLocale = buyerLocale)
      is SubmittingInput -> copy(buyerLocale = buyerLocale)
      is IncorrectAttempt -> copy(buyerLocale = buyerLocale)
      is FinalIncorrectAttempt -> copy(buyerLocale = buyerLocale)
    }
  }
}
