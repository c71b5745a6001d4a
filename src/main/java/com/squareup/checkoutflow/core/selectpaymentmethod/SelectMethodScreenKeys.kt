/*
 * Defines the screen key families for the primary and secondary payment-method lists, with helpers
 * that derive per-tender keys and classify keys. SelectMethod.createScreen calls
 * matchesSelectMethodScreenKey and fails its check for any other key.
 */
package com.squareup.checkoutflow.core.selectpaymentmethod

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import shadow.com.squareup.workflow.legacy.Screen

object SelectMethodScreenKeys {

  /** The main list of payment methods. */
  @JvmField val PRIMARY =
    Screen.Key<SelectMethod.ScreenData, SelectMethod.Event>("${SelectMethodScreenKeys::class.java.name}-PRIMARY")

  /** The secondary list of payment methods. */
  @JvmField val SECONDARY =
    Screen.Key<SelectMethod.ScreenData, SelectMethod.Event>("${SelectMethodScreenKeys::class.java.name}-SECONDARY")

  /**
   * Copies PRIMARY with the tender index as the key's value, so index 2 gives value "2".
   */
  @JvmStatic
  fun primaryScreenKey(tenderIndex: Int) = PRIMARY.copy(value = tenderIndex.toString())

  @JvmStatic
  fun secondaryScreenKey(tenderIndex: Int) = SECONDARY.copy(value = tenderIndex.toString())

  /**
   * Matching goes through castOrNull against PRIMARY rather than equality with it.
   */
  @JvmStatic
  fun isPrimaryScreenKey(key: Screen.Key<*, *>) = key.castOrNull(PRIMARY) != null

  @JvmStatic
  fun isSecondaryScreenKey(key: Screen.Key<*, *>) = key.castOrNull(SECONDARY) != null

  /**
   * Either family is accepted; a false result makes createScreen throw.
   */
  @JvmStatic
  fun matchesSelectMethodScreenKey(key: Screen.Key<*, *>) = isPrimaryScreenKey(key) || isSecondaryScreenKey(key)
}
