/*
 * Builds Phrase-formatted text lazily: a pattern model and key-to-text-model substitutions are
 * collected through set or the chainable with calls, and nothing is resolved until evaluate gets a
 * Context. evaluate resolves the pattern, then each stored value, puts every value into the Phrase
 * and formats it.
 */
package com.squareup.ui.resources

import android.content.Context
import androidx.annotation.StringRes
import com.squareup.phrase.Phrase
import kotlinx.android.parcel.Parcelize
import java.util.LinkedHashMap

/** Represents a text source created and evaluated with a [Phrase] instance. */
@Parcelize
data class PhraseModel(
  val pattern: TextModel<CharSequence>,
  private val values: MutableMap<String, TextModel<CharSequence>>
) : TextModel<CharSequence> {
  /**
   * Starts with an insertion-ordered map, so substitutions are put in the order their keys were
   * first added; setting an existing key replaces its value.
   */
  constructor(pattern: TextModel<CharSequence>) : this(pattern, LinkedHashMap())
  constructor(@StringRes patternId: Int) : this(ResourceCharSequence(patternId))

  operator fun get(key: String) =
    values[key]

  operator fun set(
    key: String,
    value: TextModel<CharSequence>
  ) {
    values[key] = value
  }

  operator fun set(
    key: String,
    value: String
  ) {
    values[key] = FixedText<CharSequence>(value)
  }

  operator fun set(
    key: String,
    @StringRes valueId: Int
  ) {
    set(key, ResourceCharSequence(valueId))
  }

  fun with(
    key: String,
    value: TextModel<CharSequence>
  ) = apply { set(key, value) }

  fun with(
    key: String,
    @StringRes valueId: Int
  ) = apply { set(key, valueId) }

  fun with(
    key: String,
    value: String
  ) = apply { set(key, value) }

  override fun evaluate(context: Context): CharSequence {
    val phrase = Phrase.from(pattern.evaluate(context))
    values.forEach { (key, value) ->
      phrase.put(key, value.evaluate(context))
    }
    return phrase.format()
  }
}
