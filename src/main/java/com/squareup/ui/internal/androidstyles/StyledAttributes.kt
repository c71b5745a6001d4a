package com.squareup.ui.internal.androidstyles

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.annotation.AttrRes
import androidx.annotation.StyleRes
import androidx.annotation.StyleableRes

inline fun <T> Context.withStyledAttributes(
  set: AttributeSet?,
  @StyleableRes attrs: IntArray,
  @AttrRes defStyleAttr: Int = 0,
  @StyleRes defStyleRes: Int = 0,
  block: TypedArray.() -> T
): T {
  val a = obtainStyledAttributes(set, attrs, defStyleAttr, defStyleRes)
  // The finally recycles the TypedArray even when block throws, so block must return values and
  // not the TypedArray.
  try {
    return a.block()
  } finally {
    a.recycle()
  }
}

inline fun <T> Resources.Theme.withStyledAttributes(
  @StyleableRes attrs: IntArray,
  block: TypedArray.() -> T
): T {
  val a = obtainStyledAttributes(attrs)
  try {
    return a.block()
  } finally {
    a.recycle()
  }
}

inline fun <T> Resources.Theme.withStyledAttributes(
  attributeSet: AttributeSet?,
  @StyleableRes attrs: IntArray,
  @AttrRes defStyleAttr: Int,
  @StyleRes defStyleRes: Int,
  block: TypedArray.() -> T
): T {
  val a = obtainStyledAttributes(attributeSet, attrs, defStyleAttr, defStyleRes)
  try {
    return a.block()
  } finally {
    a.recycle()
  }
}

/**
 * Given an attributeId in the current theme that points to a style, returns that style as a
 * [Resources.Theme] using [Context.styleAsTheme].
 *
 *
 * This is useful for obtaining the value of theme attributes that need to be expanded using the
 * given style before accessing.
 */
fun Context.getStyleResAsTheme(@AttrRes attrId: Int): Resources.Theme {
  // get the attribute's value, which should be a reference to a style
  val resourceId = withStyledAttributes(null, intArrayOf(attrId)) {
    // Index 0 is the single requested attribute; 0 comes back when the theme has no reference for
    // it.
    getResourceId(0, 0)
  }

  return styleAsTheme(resourceId)
}

/**
 * Converts a style resource into a [Resources.Theme].
 */
fun Context.styleAsTheme(@StyleRes styleId: Int): Resources.Theme {
  return resources.styleAsTheme(styleId)
}

fun Resources.styleAsTheme(@StyleRes styleId: Int): Resources.Theme {
  return newTheme().apply {
    // The theme is fresh from newTheme, and overwrite lets this style's values replace any already
    // present.
    applyStyle(styleId, /* overwrite */ true)
  }
}

/**
 * Provides a lazy TypedArray pattern for optimizing time needed to retrieve styled attributes only
 * necessary sometimes.
 *
 * @param attrs The desired attributes to be retrieved.
 * @param defStyleAttr An attribute that is used to traverse the View's style, used to set the
 * default value for an attribute.
 * @param block A callback that provides a function that lazily returns an attribute. If the
 * function is never called, an attribute will never be loaded.
 */
@SuppressLint("Recycle")
fun Context.withLazyStyledAttributes(
  @StyleableRes attrs: IntArray,
  @AttrRes defStyleAttr: Int,
  block: (lazyAttributes: () -> TypedArray) -> Unit
) {
  var optionalAttributes: TypedArray? = null

  // The TypedArray is obtained on the first call only and reused after; block must not keep it,
  // since it is recycled once block returns.
  block {
    optionalAttributes ?: obtainStyledAttributes(
        null, attrs, defStyleAttr, 0 /* defStyleResId*/
    ).also { optionalAttributes = it }
  }

  // Only recycle if the attributes were actually loaded.
  optionalAttributes?.recycle()
}
