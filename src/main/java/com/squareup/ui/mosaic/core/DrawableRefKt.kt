@file:JvmName("DrawableRefKt")

package com.squareup.ui.mosaic.core

import android.content.Context
import android.graphics.drawable.Drawable

/**
 * Lets callers holding a star-projected ref bind a model whose type canAccept already checked.
 */
@Suppress("UNCHECKED_CAST")
@PublishedApi
internal fun <M: DrawableModel> DrawableRef<M, *>.castAndBind(model: DrawableModel) {
  bind(model as M)
}

/**
 * Given a possibly null [DrawableRef], try to update its model with [newModel],
 * or else create a new [DrawableRef] to bind that model.
 *
 * If the receiver is null, or if it cannot accept [newModel], a new [DrawableRef]
 * will be returned. Also, [replaceDrawableBlock] will be called with both the original
 * drawable and the new one.
 */
inline fun <M : DrawableModel> DrawableRef<*, *>?.updateOrReplace(
  context: Context,
  newModel: M,
  replaceDrawableBlock: Drawable?.(newDrawable: Drawable) -> Unit
): DrawableRef<M, *> =
    if (this != null && canAccept(newModel)) {
      @Suppress("UNCHECKED_CAST")
      (this as DrawableRef<M, *>).also {
        it.castAndBind(newModel)
      }
    } else {
      @Suppress("UNCHECKED_CAST")
      (newModel.toDrawableRef(context)).also {
        // The old drawable is null when there was no receiver. The block runs only on replacement,
        // never when the ref is reused.
        this?.drawable.replaceDrawableBlock(it.drawable)
      }
    }
