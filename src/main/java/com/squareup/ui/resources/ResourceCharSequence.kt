package com.squareup.ui.resources

import android.content.Context
import androidx.annotation.StringRes
import kotlinx.android.parcel.Parcelize

/**
 * Represents a text source sourced from a localized resource.
 * Formatting arguments are not supported, and are instead treated as literal formatting values.
 */
@Parcelize
data class ResourceCharSequence(@StringRes val id: Int) : TextModel<CharSequence> {
  /**
   * getText keeps styled spans, and placeholders such as %s stay as literal text.
   */
  override fun evaluate(context: Context): CharSequence = context.resources.getText(id)
}
