/*
 * Holds everything a tip-selection view renders, plus an onEvent callback through which the view
 * reports buyer actions as Event values. The companion's KEY identifies this screen in the legacy
 * workflow container, and isTipScreen checks container keys against it.
 */
package com.squareup.checkoutflow.core.tip

import com.squareup.container.ContainerTreeKey
import com.squareup.container.WorkflowTreeKey
import com.squareup.protos.common.CurrencyCode
import com.squareup.protos.common.Money
import com.squareup.protos.common.tipping.TipOption
import com.squareup.ui.resources.TextModel
import com.squareup.util.Percentage
import java.util.Locale
import shadow.com.squareup.workflow.legacy.Screen
import shadow.com.squareup.workflow.legacy.V2Screen
import shadow.com.squareup.workflow.legacy.asLegacyScreenKey

data class TipScreen(
  val currencyCode: CurrencyCode,
  val totalAmount: Money,
  val hasAutoGratuity: Boolean,
  val isTablet10Inch: Boolean,
  val isUsingCustomTip: Boolean,
  val showLanguageSelection: Boolean,
  val buyerLocale: Locale,
  val title: TextModel<CharSequence?>,
  val subtitle: TextModel<CharSequence?>?,
  val tipOptions: List<TipOption>,
  val onEvent: (Event) -> Unit
) : V2Screen {
  /**
   * Each subclass is one buyer action sent through onEvent; only TipSelected carries data.
   */
  sealed class Event {
    data class TipSelected(var money: Money, var percentage: Percentage?) : Event()
    object CustomTipClicked : Event()
    object BuyerLanguageClicked : Event()
    object ExitTipClicked : Event()
  }

  companion object {
    const val SHOWN = "Shown TipScreen"

    /** Returns true if the given [key] is [TipScreen]'s key. */
    @JvmStatic
    fun isTipScreen(key: ContainerTreeKey): Boolean {
      // Keys that are not WorkflowTreeKey yield null from the safe cast, which never equals KEY,
      // so they return false.
      return (key as? WorkflowTreeKey)?.screenKey == KEY
    }

    @JvmStatic
    val KEY: Screen.Key<TipScreen> = TipScreen::class.asLegacyScreenKey()
  }
}
