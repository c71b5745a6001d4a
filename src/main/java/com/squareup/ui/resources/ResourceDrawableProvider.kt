/*
 * DrawableProvider that resolves a stored drawable resource id through the given Context and
 * throws if the lookup yields null.
 */
package com.squareup.ui.resources

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes

data class ResourceDrawableProvider(@DrawableRes val drawableId: Int) : DrawableProvider {
  override fun toDrawable(context: Context): Drawable {
    return context.getDrawable(drawableId)!!
  }
}
