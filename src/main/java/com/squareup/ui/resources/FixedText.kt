package com.squareup.ui.resources

import android.content.Context
import kotlinx.android.parcel.Parcelize

/** Represents a text source that is fully defined upon creation. */
@Parcelize
data class FixedText<out T : CharSequence>(val value: T) : TextModel<T> {
  /**
   * The context is ignored; the value is returned exactly as given.
   */
  override fun evaluate(context: Context): T = value
}
