/*
 * Holds the fixed messages posted to tutorials when the select method screen is shown or left, or
 * when a non-card option is chosen, with variants for card amounts below, within or above range.
 */
package com.squareup.checkoutflow.core.selectpaymentmethod

/**
 * Messages posted to tutorials about the SelectMethodScreen.
 */
object SelectMethodTutorialConstants {
  const val SHOWN_BELOW_MINIMUM = "Shown SelectMethodScreen, below min card amount"
  const val LEAVING_IN_RANGE = "Leaving SelectMethodScreen, card amount in range"
  const val SHOWN_ABOVE_MAXIMUM = "Shown SelectMethodScreen, above max card amount"
  const val LEAVING = "Leaving SelectMethodScreen"
  const val SHOWN = "Shown SelectMethodScreen"
  const val ON_NONCARD_SELECTED = "SelectMethodScreen selected a non-card option"
}
