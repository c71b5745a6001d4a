/*
 * Describes a notification drawable built from a base drawable, a style attribute and a style
 * resource, plus optional text. The style resource falls back to the Noho notification style, and
 * the drawable comes from a NotificationDrawableRef.
 */
package com.squareup.mosaic.drawables

import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes
import com.squareup.sdk.reader.api.R
import com.squareup.ui.mosaic.core.DrawableModel
import com.squareup.ui.mosaic.core.DrawableRef
import android.content.Context

data class NotificationDrawableModel @PublishedApi internal constructor(
    @AttrRes var defStyleAttr: Int = 0,
    @StyleRes var defStyleRes: Int = R.style.Widget_Noho_Notification,
    @DrawableRes var baseDrawableId: Int = 0,
    var text: String? = null
) : DrawableModel() {
  public override fun createDrawableRef(context: Context): DrawableRef<*, *> =
      NotificationDrawableRef(context)
}
