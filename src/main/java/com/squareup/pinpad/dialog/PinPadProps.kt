/*
 * Input for a PIN pad: the optional card, whether skipping is allowed, and the retry flags.
 */
package com.squareup.pinpad.dialog

import com.squareup.cardreader.CardInfo

data class PinPadProps(
  val cardInfo: CardInfo?,
  val canSkip: Boolean,
  val isFinalRetry: Boolean,
  val isRetry: Boolean
)
