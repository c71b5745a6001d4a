/*
 * Wraps displayable text as either a string resource id or a literal CharSequence. Callers use
 * evaluate, which takes the Resources from a Context and passes them to the getString of whichever
 * subclass they hold. Each subclass checks its value in init, so a bad id or blank text fails with
 * IllegalArgumentException when built rather than when shown.
 */
package com.squareup.util

import android.content.Context
import android.content.res.Resources
import androidx.annotation.StringRes
import com.squareup.ui.resources.TextModel
import kotlinx.android.parcel.Parcelize

@Deprecated(
    message = "Use com.squareup.resources",
    replaceWith = ReplaceWith(expression = "TextModel", imports = ["com.squareup.resources.TextModel"])
)
sealed class ViewString : TextModel<CharSequence> {

  final override fun evaluate(context: Context): CharSequence {
    val res = context.resources
    return getString(res)
  }

  abstract fun getString(res: Resources): CharSequence

  @Deprecated(
      message = "Use com.squareup.resources instead.",
      replaceWith = ReplaceWith(expression = "ResourceString", imports = ["com.squareup.resources.ResourceString"])
  )
  @Parcelize data class ResourceString(@StringRes val resId: Int) : ViewString() {
    init {
      require(isResourceValid(resId)) { "A valid string resource is required." }
    }

    override fun getString(res: Resources): CharSequence {
      return res.getString(resId)
    }
  }

  @Deprecated(
      message = "Use com.squareup.resources instead.",
      replaceWith = ReplaceWith(expression = "FixedString", imports = ["com.squareup.resources.FixedString"])
  )
  @Parcelize data class TextString(val text: CharSequence) : ViewString() {
    init {
      // Blank covers both empty and whitespace-only text, so "  " is rejected here.
      require(text.isNotBlank()) { "A non-blank string is required." }
    }

    override fun getString(res: Resources): CharSequence {
      return text
    }
  }
}
