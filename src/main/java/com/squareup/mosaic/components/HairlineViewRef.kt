/*
 * Builds the view for a hairline model: an ImageView with no child refs that shows the divider
 * drawable.
 */
package com.squareup.mosaic.components

import android.content.Context
import android.widget.ImageView
import com.squareup.sdk.reader.api.R
import com.squareup.ui.mosaic.core.StandardViewRef
import com.squareup.ui.mosaic.core.ViewRef
import kotlin.sequences.Sequence

internal class HairlineViewRef(context: Context) :
  StandardViewRef<HairlineUiModel<*>, ImageView>(context) {
  override val children: Sequence<ViewRef<*, *>>
    get() = emptySequence()

  override fun createView(context: Context, model: HairlineUiModel<*>): ImageView {
    return ImageView(context).apply {
      setImageResource(R.drawable.noho_divider_both_hairline)
      // FIT_XY stretches the drawable to fill the view's bounds on both axes, so the view's size
      // sets the line's length and thickness.
      scaleType = ImageView.ScaleType.FIT_XY
    }
  }
}
