@file:JvmName("NameValuePairsKt")

package com.squareup.util

import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import com.squareup.ui.cart.NameValuePair

fun List<NameValuePair>.ellipsizeAndJoin(
  regularTextPaint: TextPaint,
  width: Int
): CharSequence {
  val startWidth = width.toFloat()
  return map { (name, value) ->
    val hasValueText = value?.isNotBlank() == true
    SpannableStringBuilder().apply {
      // The value is ellipsized against the full width, so it keeps priority over the name.
      val ellipsizedValueText = if (hasValueText) {
        TextUtils.ellipsize(value, regularTextPaint, startWidth, TextUtils.TruncateAt.END, false,
          null)
      } else {
        null
      }

      // Give the name the leftovers, if the value is present
      val nameWidth = if (hasValueText) {
        // The name gets what is left: width 200 with a value measuring 120 leaves 80.
        startWidth - regularTextPaint.measureText(
          ellipsizedValueText!!, 0, ellipsizedValueText.length)
      } else {
        startWidth
      }
      // Ellipsize name so it fits within the leftover space; value and name together fit
      // within the given width.
      val ellipsizedNameText = TextUtils.ellipsize(name, regularTextPaint,
        nameWidth, TextUtils.TruncateAt.END, false, null)
      append(ellipsizedNameText)
      if (hasValueText) {
        append(ellipsizedValueText)
      }
      // The fold yields a plain String; trim removes the final newline.
      append("\n")
    }
  }.fold("") { acc: String, current: CharSequence -> acc + current }
      .trim()
}
