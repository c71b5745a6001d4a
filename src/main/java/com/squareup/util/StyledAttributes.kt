package com.squareup.util

import android.content.Context
import android.content.res.Resources
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.annotation.AttrRes
import androidx.annotation.StyleRes
import androidx.annotation.StyleableRes

/**
 * Returns [block] applied to the [TypedArray] returned by passing [attrs],
 * [defStyleAttr], [defStyleRes], [set], and `this` to
 * [Context.obtainStyledAttributes]. The [TypedArray] is recycled after
 * [block] returns, including if it throws.
 */
public inline fun <T> Context.withStyledAttributes(
  set: AttributeSet?,
  @StyleableRes attrs: IntArray,
  @AttrRes defStyleAttr: Int = 0,
  @StyleRes defStyleRes: Int = 0,
  block: TypedArray.() -> T
): T {
  val a = obtainStyledAttributes(set, attrs, defStyleAttr, defStyleRes)
  // recycle runs in finally, so the TypedArray is released even if block throws. block must not
  // return it or keep it.
  try {
    return a.block()
  } finally {
    a.recycle()
  }
}

/**
 * Returns [block] applied to the [TypedArray] returned by passing [attrs] to
 * [Resources.Theme.obtainStyledAttributes]. The [TypedArray] is recycled after
 * [block] returns, including if it throws.
 */
public inline fun <T> Resources.Theme.withStyledAttributes(
  @StyleableRes attrs: IntArray,
  block: TypedArray.() -> T
): T {
  // Without an AttributeSet or default style, values come only from this theme.
  val a = obtainStyledAttributes(attrs)
  try {
    return a.block()
  } finally {
    a.recycle()
  }
}

/**
 * Returns [block] applied to the [TypedArray] returned by passing
 * [attributeSet], [attrs], [defStyleAttr], and [defStyleRes] to
 * [Resources.Theme.obtainStyledAttributes]. The [TypedArray] is recycled after
 * [block] returns, including if it throws.
 */
public inline fun <T> Resources.Theme.withStyledAttributes(
  attributeSet: AttributeSet?,
  @StyleableRes attrs: IntArray,
  @AttrRes defStyleAttr: Int,
  @StyleRes defStyleRes: Int,
  block: TypedArray.() -> T
): T {
  // A defStyleAttr or defStyleRes of 0 means no default style is looked up from that source.
  val a = obtainStyledAttributes(attributeSet, attrs, defStyleAttr, defStyleRes)
  try {
    return a.block()
  } finally {
    a.recycle()
  }
}

/**
 * Given a [TypedArray] attribute value [attrId] that specifies a style
 * resource ID, return the [Resources.Theme] object for that style.
 *
 * This [Context] must use the default theme, or have a custom theme attribute
 * specified to contain [attrId].
 */
public fun Context.getStyleResAsTheme(@AttrRes attrId: Int): Resources.Theme {
  // With no AttributeSet and 0 defaults, attrId is resolved only through this context's theme.
  val a = obtainStyledAttributes(null, intArrayOf(attrId), 0, 0)
  val styleId = try {
    // Yields 0 when the attribute is unset in the theme.
    a.getResourceId(0, 0)
  } finally {
    a.recycle()
  }
  // The id is read before recycle, so the TypedArray is not used after release.
  return styleAsTheme(styleId)
}

/**
 * Returns a [Resources.Theme] that has been [Resources.Theme.applyStyle]d with
 * [styleId].
 */
public fun Context.styleAsTheme(@StyleRes styleId: Int): Resources.Theme =
  resources.styleAsTheme(styleId)

/**
 * @see Context.styleAsTheme
 */
public fun Resources.styleAsTheme(@StyleRes styleId: Int): Resources.Theme =
  newTheme().also { theme -> theme.applyStyle(styleId, true) }
