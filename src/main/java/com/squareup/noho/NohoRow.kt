package com.squareup.noho

import android.text.TextUtils
import android.view.Gravity
import android.widget.TextView
import com.squareup.sdk.reader.api.R
import com.squareup.util.Views

/**
 * Empty or whitespace-only text becomes null, so "  " gives null and " a" is returned unchanged.
 */
private fun CharSequence?.nullIfBlank(): CharSequence? {
  return when (this) {
    null -> null
    else -> if (this.isBlank()) null else this
  }
}

/**
 * Truncates the label text to be on one line, so it does not wrap.
 */
fun NohoRow.singleLineLabel(truncateAt: TextUtils.TruncateAt? = null) {
  Views.findById<TextView>(this, R.id.label).apply {
    maxLines = 1
    // A null truncateAt leaves the current ellipsize setting as it was.
    truncateAt?.let { ellipsize = it }
  }
}

/**
 * Truncates the description text to be on one line, so it does not wrap.
 */
fun NohoRow.singleLineDescription(truncateAt: TextUtils.TruncateAt? = null) {
  // If the row has no description view, nothing happens.
  findViewById<TextView>(R.id.description)?.apply {
    maxLines = 1
    truncateAt?.let { ellipsize = it }
  }
}

/**
 * Truncates the value text to be on one line, so it does not wrap.
 */
fun NohoRow.singleLineValue(truncateAt: TextUtils.TruncateAt? = null) {
  findViewById<TextView>(R.id.value)?.apply {
    maxLines = 1
    truncateAt?.let { ellipsize = it }
  }
}

fun TextView.setVerticalGravity(verticalGravity: Int) {
  // Only the vertical bits are replaced. For example, START|TOP with CENTER_VERTICAL gives
  // START|CENTER_VERTICAL.
  gravity = (verticalGravity and Gravity.VERTICAL_GRAVITY_MASK) or
      (gravity and Gravity.VERTICAL_GRAVITY_MASK.inv())
}
