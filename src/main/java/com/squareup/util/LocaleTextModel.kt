/*
 * A TextModel wrapper that evaluates its inner model against a copy of the caller's configuration
 * with locale applied, so text resolves in that locale whatever the context's own locale is.
 */
package com.squareup.util

import android.content.Context
import android.content.res.Configuration
import com.squareup.ui.resources.TextModel
import java.util.Locale
import kotlinx.android.parcel.Parcelize

@Parcelize
data class LocaleTextModel<T : CharSequence>(
  val locale: Locale,
  val textModel: TextModel<T>
) : TextModel<T> {
  override fun evaluate(context: Context): T {
    val config = context.resources.configuration
      .let(::Configuration)
      .apply { setLocale(locale) }

    val localeContext = context.createConfigurationContext(config)
    return textModel.evaluate(localeContext)
  }
}
