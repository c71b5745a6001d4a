package com.squareup.container.inversion

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.squareup.util.ScreenParameters
import shadow.com.squareup.workflow.ui.HandlesBack

/**
 * Centers its only child along the longer axis of the screen.
 *
 * In landscape, the child is as wide as the screen is tall and is centered horizontally;
 * its height follows the parent.
 *
 * In portrait, the child is as tall as the screen is wide and is centered vertically;
 * its width follows the parent.
 */
class CardCenteringLayout @JvmOverloads constructor(
  context: Context,
  attributeSet: AttributeSet? = null, defStyle: Int = 0,
  defStyleRes: Int = 0
) : ViewGroup(context, attributeSet, defStyle, defStyleRes), HandlesBack {

  private val isLandscape: Boolean
  private val maxDimen: Int

  /**
   * Screen size is read once, at construction. A square screen counts as portrait.
   */
  init {
    val screenDimens: Point = ScreenParameters.getScreenDimens(getContext())
    isLandscape = screenDimens.x > screenDimens.y
    maxDimen = if (isLandscape) screenDimens.y else screenDimens.x
  }

  private val child: View
    get() {
      // Throws if no child has been added yet.
      return getChildAt(0)
        ?: throw IllegalStateException("Child must be set immediately upon creation.")
    }

  override fun onBackPressed() = HandlesBack.Helper.onBackPressed(child)

  override fun onMeasure(
    widthMeasureSpec: Int,
    heightMeasureSpec: Int
  ) {
    val width = MeasureSpec.getSize(widthMeasureSpec)
    val height = MeasureSpec.getSize(heightMeasureSpec)

    // For example, on a 1920x1080 landscape screen the child is measured exactly 1080 wide and
    // gets the parent's height.
    if (isLandscape) {
      child.measure(
          MeasureSpec.makeMeasureSpec(maxDimen, MeasureSpec.EXACTLY),
          getChildMeasureSpec(heightMeasureSpec, 0, LayoutParams.MATCH_PARENT)
      )
    } else {
      child.measure(
          getChildMeasureSpec(widthMeasureSpec, 0, LayoutParams.MATCH_PARENT),
          MeasureSpec.makeMeasureSpec(maxDimen, MeasureSpec.EXACTLY)
      )
    }
    // This view always takes the full size from the specs, whatever the child measures.
    setMeasuredDimension(width, height)
  }

  override fun onLayout(
    changed: Boolean,
    l: Int,
    t: Int,
    r: Int,
    b: Int
  ) {
    val measuredWidth = measuredWidth
    val measuredHeight = measuredHeight

    // For example, with a width of 1920 and maxDimen 1080, left is 420 and right is 1500, which
    // centers the child.
    val left = if (isLandscape) (measuredWidth - maxDimen) / 2 else 0
    val top = if (isLandscape) 0 else (measuredHeight - maxDimen) / 2

    child.layout(
        left,
        top,
        measuredWidth - left,
        measuredHeight - top
    )
  }
}
