/*
 * Reads one boolean style attribute, defaulting to false, to build a ResponsiveViewController for
 * this layout, then hands that controller every measure pass before FrameLayout measures its
 * children.
 */
package com.squareup.noho

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.squareup.sdk.reader.api.R
import com.squareup.widgets.ResponsiveViewController

/**
 * A [android.widget.FrameLayout] whose measuring goes through a
 * [ResponsiveViewController].
 */
open class NohoResponsiveFrameLayout(
  context: Context,
  attrs: AttributeSet? = null
) : FrameLayout(context, attrs, R.attr.nohoResponsiveFrameLayoutStyle) {

  private val controller: ResponsiveViewController

  init {
    context.obtainStyledAttributes(
        attrs, R.styleable.NohoResponseFrameLayout,
        R.attr.nohoResponsiveFrameLayoutStyle, R.style.Widget_Noho_ResponsiveFrameLayout
    ).apply {
      val isResponsive = try {
        getBoolean(R.styleable.NohoResponseFrameLayout_sqIsResponsive, false)
      } finally {
        // Recycling in finally releases the typed array even when reading the attribute throws.
        recycle()
      }
      controller = ResponsiveViewController(context, isResponsive, this@NohoResponsiveFrameLayout)
    }
  }

  override fun onMeasure(
    widthMeasureSpec: Int,
    heightMeasureSpec: Int
  ) {
    // The controller sees the incoming specs first; super.onMeasure still receives the same,
    // unchanged specs.
    controller.measure(widthMeasureSpec, heightMeasureSpec)
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
  }
}
