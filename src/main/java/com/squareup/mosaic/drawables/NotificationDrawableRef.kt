/*
 * Builds NotificationDrawable instances and keeps their text current. The base drawable and both
 * style values are fixed at construction, so canUpdateTo requires all three to match. Text is
 * reapplied on every bind, which means a change from "3" to "4" reuses the drawable. A new
 * baseDrawableId forces a new drawable.
 */
package com.squareup.mosaic.drawables

import android.content.Context
import com.squareup.noho.NotificationDrawable
import com.squareup.ui.mosaic.core.DrawableRef

class NotificationDrawableRef(
  val context: Context
) : DrawableRef<NotificationDrawableModel, NotificationDrawable>() {
  override fun createDrawable(model: NotificationDrawableModel): NotificationDrawable =
      NotificationDrawable(
          context = context,
          baseDrawableRes = model.baseDrawableId,
          defStyleAttr = model.defStyleAttr,
          defStyleRes = model.defStyleRes
      )

  override fun doBind(
    oldModel: NotificationDrawableModel?,
    newModel: NotificationDrawableModel
  ) {
    super.doBind(oldModel, newModel)
    // A null text is passed through unchanged.
    drawable.text = newModel.text
  }

  override fun canUpdateTo(
    currentModel: NotificationDrawableModel,
    newModel: NotificationDrawableModel
  ): Boolean {
    return (currentModel.baseDrawableId == newModel.baseDrawableId &&
        currentModel.defStyleAttr == newModel.defStyleAttr &&
        currentModel.defStyleRes == newModel.defStyleRes)
  }
}
