package com.squareup.ui.internal.androidstyles

import android.view.View

/** Sets padding in pixels.  If not provided, defaults to the existing value. */
fun View.updatePadding(
  left: Int = paddingLeft,
  top: Int = paddingTop,
  right: Int = paddingRight,
  bottom: Int = paddingBottom
) {
  // Named arguments change only the chosen sides, e.g. updatePadding(top = 8) keeps left, right
  // and bottom.
  setPadding(left, top, right, bottom)
}
