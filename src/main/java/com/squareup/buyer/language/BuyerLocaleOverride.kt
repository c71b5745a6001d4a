package com.squareup.buyer.language

import android.content.Context
import com.squareup.locale.LocaleOverrideFactory
import com.squareup.protos.common.Money
import com.squareup.text.Formatter
import com.squareup.util.Res
import io.reactivex.Observable
import io.reactivex.annotations.CheckReturnValue
import java.util.Locale
import shadow.mortar.Scoped

/**
 * Keeps the buyer-facing locale separate from deviceLocale; reset() drops the override, and as
 * Scoped it follows the Mortar scope it is registered with.
 */
interface BuyerLocaleOverride : Scoped {
  /**
   * The locale used for buyer-facing text.
   */
  val buyerLocale: Locale

  val buyerMoneyFormatter: Formatter<Money>

  /**
   * Resources representing the [buyerLocale].
   */
  val buyerRes: Res

  /**
   * The default locale of the device.
   */
  val deviceLocale: Locale

  /**
   * Contains the configuration objects required for localized resources.
   */
  val localeContext: Context

  /**
   * Emits [LocaleOverrideFactory] instances for the buyer locale.
   */
  @CheckReturnValue
  fun localeOverrideFactory(): Observable<LocaleOverrideFactory>

  /**
   * Removes any override.
   */
  fun reset()

  /**
   * Set a locale override for the buyer-facing parts of the app.
   */
  fun updateLocale(locale: Locale)
}
