/*
 * Binds an image model to a plain ImageView with no child refs. Each bind keeps one DrawableRef.
 * When the existing ref can accept the new drawable model, it is rebound in place and
 * setImageDrawable is not called; otherwise a new ref is built and its Drawable is set on the
 * view.
 */
package com.squareup.mosaic.components

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.squareup.ui.mosaic.core.DrawableRef
import com.squareup.ui.mosaic.core.StandardViewRef
import com.squareup.ui.mosaic.core.ViewRef
import com.squareup.ui.mosaic.core.castAndBind
import com.squareup.ui.mosaic.core.toDrawableRef
import kotlin.sequences.Sequence

/**
 * A ViewRef that holds only an ImageView
 */
internal class ImageViewRef(context: Context) : StandardViewRef<ImageUiModel<*>, ImageView>(context) {

  /**
   * Null until the first bind; after that, the ref behind the view's current drawable.
   */
  private var drawableRef: DrawableRef<*, *>? = null

  override val children: Sequence<ViewRef<*, *>>
    get() = emptySequence()

  override fun createView(
    context: Context,
    model: ImageUiModel<*>
  ) = ImageView(context)

  override fun doBind(
    oldModel: ImageUiModel<*>?,
    newModel: ImageUiModel<*>
  ) {
    super.doBind(oldModel, newModel)
    var drawableRef = this.drawableRef
    val context = androidView.context
    // The getter throws if no drawable was set on the model.
    val drawable = newModel.drawable
    // Rebind the existing drawable when it can take the new model, otherwise replace it.
    if (drawableRef != null && drawableRef.canAccept(drawable)) {
      drawableRef.castAndBind(drawable)
    } else {
      val ref = drawable.toDrawableRef(context)
      drawableRef?.drawable
      val newDrawable: Drawable = ref.drawable
      androidView.setImageDrawable(newDrawable)
      drawableRef = ref
    }
    this.drawableRef = drawableRef
  }
}
