package com.squareup.ui.resources

import android.content.Context
import android.graphics.drawable.Drawable

/** Represents a dynamic source for a [Drawable]. */
interface DrawableProvider {
  /** Returns a drawable for the given [context]. */
  fun toDrawable(context: Context): Drawable
}
