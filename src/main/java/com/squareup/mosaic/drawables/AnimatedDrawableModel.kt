/*
 * Describes an animated vector drawable by its resource id and by whether it restarts each time it
 * finishes, drawn through an AnimatedDrawableRef.
 */
package com.squareup.mosaic.drawables

import android.content.Context
import androidx.annotation.DrawableRes
import com.squareup.ui.mosaic.core.DrawableModel
import com.squareup.ui.mosaic.core.DrawableRef

data class AnimatedDrawableModel @PublishedApi internal constructor(
  @DrawableRes var drawableId: Int = 0,
  var loopAnimation: Boolean
) : DrawableModel() {
  public override fun createDrawableRef(context: Context): DrawableRef<*, *> =
      AnimatedDrawableRef(context)
}
