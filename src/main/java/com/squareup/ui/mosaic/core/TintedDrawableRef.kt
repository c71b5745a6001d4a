/*
 * Tints a drawable produced by a nested DrawableRef: doBind builds that nested ref from the
 * model's subModel the first time, rebinds it on every bind, then applies the model's color as the
 * tint list.
 */
package com.squareup.ui.mosaic.core

import android.content.Context
import android.graphics.drawable.Drawable

internal class TintedDrawableRef(val context: Context) :
  DrawableRef<TintedDrawableModel, Drawable>() {

  private var subDrawableRef: DrawableRef<*, *>? = null

  override fun createDrawable(model: TintedDrawableModel): Drawable =
    subDrawableRef!!.drawable

  override fun doBind(
    oldModel: TintedDrawableModel?,
    newModel: TintedDrawableModel
  ) {
    if (subDrawableRef == null) {
      subDrawableRef = newModel.subModel!!.toDrawableRef(context)
    }
    // Sets subDrawableRef before super.doBind, so createDrawable can read it.
    subDrawableRef!!.castAndBind(newModel.subModel!!)

    super.doBind(oldModel, newModel)
    drawable.setTintList(
        newModel.color.toColorStateList(context)
    )
  }

  override fun canUpdateTo(
    currentModel: TintedDrawableModel,
    newModel: TintedDrawableModel
  ): Boolean = subDrawableRef!!.canAccept(newModel.subModel!!)
}
