/*
 * Binds an icon button model to an AppCompatImageView styled by the Noho icon button attribute.
 * Each bind reuses or replaces the held DrawableRef. It then updates the enabled state, content
 * description and click handler, comparing with the old model to skip unchanged work.
 */
package com.squareup.mosaic.components

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.squareup.sdk.reader.api.R
import com.squareup.ui.mosaic.core.DrawableRef
import com.squareup.ui.mosaic.core.StandardViewRef
import com.squareup.ui.mosaic.core.ViewRef
import com.squareup.ui.mosaic.core.castAndBind
import com.squareup.ui.mosaic.core.toDrawableRef
import kotlin.sequences.Sequence

/**
 * A ViewRef used to render an icon button as a Noho icon button style.
 */
internal class IconButtonViewRef(context: Context) :
  StandardViewRef<IconButtonUiModel<*>, ImageView>(context) {

  /**
   * Ref behind the drawable now shown, kept across binds so a compatible new model can be bound
   * into it instead of building a new drawable.
   */
  private var drawableRef: DrawableRef<*, *>? = null

  override val children: Sequence<ViewRef<*, *>>
    get() = emptySequence()

  override fun createView(
    context: Context,
    model: IconButtonUiModel<*>
  ): AppCompatImageView {
    return AppCompatImageView(context, null, R.attr.nohoIconButtonStyle)
  }

  override fun doBind(
    oldModel: IconButtonUiModel<*>?,
    newModel: IconButtonUiModel<*>
  ) {
    super.doBind(oldModel, newModel)
    var drawableRef = this.drawableRef
    val context = androidView.context
    // A model bound without a drawable throws here, so the builder block must supply one.
    val drawable = newModel.drawable!!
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

    androidView.isEnabled = newModel.isEnabled

    // The tooltip is re-evaluated only when it differs from the old model's; on a first bind
    // oldModel is null, so only a non-null tooltip is set.
    if (oldModel?.tooltip != newModel.tooltip) {
      androidView.contentDescription = newModel.tooltip?.evaluate(androidView.context)
    }

    androidView.setOnClickDebouncedIfChanged(oldModel?.onClick, newModel.onClick)
  }
}
