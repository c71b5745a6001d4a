package com.squareup.noho

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView
import com.squareup.noho.utils.ScrollViewUtils
import com.squareup.noho.utils.needsAdjustment
import com.squareup.noho.utils.onMeasureAdjustment
import com.squareup.sdk.reader.api.R
import com.squareup.util.Views

/**
 * A [NestedScrollView] that applies the padding from [ScrollViewUtils] and
 * corrects the measurement of its child when needed.
 */
class NohoNestedScrollView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet?,
  defStyle: Int = R.attr.nohoScrollViewStyle
) : NestedScrollView(context, attrs, defStyle), ScrollViewUtils.NeedsMeasurementFix {
  private val scrollViewUtils = ScrollViewUtils()

  init {
    // Padding is resolved from the same attrs and default style used to construct the view.
    scrollViewUtils.setPadding(this, context, attrs, defStyle)
  }

  /**
   * Measures the scrolled child again and adjusts it when the height spec
   * requires an adjustment.
   */
  override fun onMeasure(
    widthMeasureSpec: Int,
    heightMeasureSpec: Int
  ) {
    // The base measurement runs first, so the child is only remeasured after this view has a
    // measured size.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    if (needsAdjustment(heightMeasureSpec)) {
      // NestedScrollView hosts at most one child, so index 0 is the scrolled content.
      val scrolledChildView = getChildAt(0)

      // Zero used width and height, so the child is remeasured against the full specs passed to
      // this view.
      measureChildWithMargins(
          scrolledChildView,
          widthMeasureSpec,
          0,
          heightMeasureSpec,
          0
      )

      onMeasureAdjustment(scrolledChildView, widthMeasureSpec)
    }
  }

  /**
   * Clears the focus when the focused view is no longer a descendant of this
   * view.
   */
  override fun onSizeChanged(
    w: Int,
    h: Int,
    oldw: Int,
    oldh: Int
  ) {
    // This check runs before the base class handles the new size.
    val focused = findFocus()
    if (focused != null && !Views.isDescendant(this, focused)) {
      clearFocus()
    }

    super.onSizeChanged(w, h, oldw, oldh)
  }

}
