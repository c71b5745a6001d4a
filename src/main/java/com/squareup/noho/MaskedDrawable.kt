/*
 * Draws one drawable through another drawable's alpha, so the original shows only where the mask
 * has pixels. The constructor fixes the intrinsic size and scale once from both children's
 * intrinsic sizes according to MaskPosition. Bounds changes give the mask the full bounds and
 * place the original relative to them. Drawing stacks two layers whose SRC_IN blend does the
 * masking, while alpha, color filter and opacity are passed through to the original only.
 */
package com.squareup.noho

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Paints [original] using drawable [mask] as the alpha mask.
 * Left and top coordinates of the bounds are respected.
 *
 * @param maskPosition defines how the mask will fit within the original [Drawable.getBounds]
 */
class MaskedDrawable(
  val original: Drawable,
  val mask: Drawable,
  val maskPosition: MaskPosition
) : Drawable() {

  enum class MaskPosition {
    AS_IS, CENTER_CROP, FIT_XY
  }

  /**
   * AS_IS reports the mask's size, FIT_XY the original's, and CENTER_CROP the mask scaled to fit
   * inside the original.
   */
  override fun getIntrinsicWidth(): Int {
    return myIntrinsicWidth
  }

  override fun getIntrinsicHeight(): Int {
    return myIntrinsicHeight
  }

  /**
   * When the inner layer is restored with this paint, SRC_IN keeps the original's pixels only
   * where the mask was already drawn, weighted by the mask's alpha.
   */
  private val basePaint = Paint().apply {
    xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
  }

  private var myIntrinsicWidth = 0
  private var myIntrinsicHeight = 0
  private var offsetX: Int = 0
  private var offsetY: Int = 0
  private var scale = 1f

  /**
   * This block must stay below the property declarations, or their initializers would run
   * afterward and reset the computed sizes to zero.
   */
  init {
    calculate()
  }

  private fun calculate() {
    when (maskPosition) {
      MaskPosition.AS_IS                      -> {
        myIntrinsicWidth = mask.intrinsicWidth
        myIntrinsicHeight = mask.intrinsicHeight
        offsetX = 0
        offsetY = 0
      }
      // Example: original 100x50, mask 20x20 gives scale min(5, 2.5) = 2.5, an intrinsic size of
      // 50x50, offsetX 25 and offsetY 0.
      MaskPosition.CENTER_CROP                -> {
        scale = min(
            original.intrinsicWidth.toFloat() / mask.intrinsicWidth,
            original.intrinsicHeight.toFloat() / mask.intrinsicHeight
        )
        myIntrinsicWidth = (mask.intrinsicWidth * scale).roundToInt()
        myIntrinsicHeight = (mask.intrinsicHeight * scale).roundToInt()
        offsetX = (original.intrinsicWidth - myIntrinsicWidth) / 2
        offsetY = (original.intrinsicHeight - myIntrinsicHeight) / 2
      }
      MaskPosition.FIT_XY                     -> {
        myIntrinsicWidth = original.intrinsicWidth
        myIntrinsicHeight = original.intrinsicHeight
        offsetX = 0
        offsetY = 0
      }
    }
  }

  override fun onBoundsChange(bounds: Rect) {
    super.onBoundsChange(bounds)

    // The mask always fills the full bounds, and the AS_IS case pins the original's intrinsic size
    // to the top-left corner.
    mask.bounds = bounds
    when (maskPosition) {
      MaskPosition.AS_IS                      -> original.setBounds(
          bounds.left,
          bounds.top,
          bounds.left + original.intrinsicWidth,
          bounds.top + original.intrinsicHeight
      )
      MaskPosition.CENTER_CROP                -> {
        // These locals shadow the fields: with the example above, (50 - 100) / 2 = -25, so the
        // 100-wide original starts 25 px left of the bounds and is centered on the 50-wide mask.
        val offsetX = (myIntrinsicWidth - original.intrinsicWidth) / 2
        val offsetY = (myIntrinsicHeight - original.intrinsicHeight) / 2
        original.setBounds(
            bounds.left + offsetX,
            bounds.top + offsetY,
            bounds.left + offsetX + original.intrinsicWidth,
            bounds.top + offsetY + original.intrinsicHeight
        )
      }
      MaskPosition.FIT_XY                     -> original.setBounds(bounds)
    }
  }

  override fun draw(canvas: Canvas) {
    val rect = RectF(bounds)
    // The outer layer isolates the mask, so the SRC_IN blend combines only with the mask and not
    // with whatever the canvas already holds.
    canvas.saveLayer(rect, null)

    // Draw the mask first, as the shape for the mask
    mask.draw(canvas)

    // Draw the original, masked by the shape we just drew.
    canvas.saveLayer(rect, basePaint)
    original.draw(canvas)
    canvas.restore()

    // Merge the masked layer back onto the canvas
    canvas.restore()
  }

  /**
   * Alpha reaches only the original; the mask keeps its own alpha.
   */
  override fun setAlpha(alpha: Int) {
    original.alpha = alpha
  }

  override fun getOpacity(): Int {
    return original.opacity
  }

  override fun setColorFilter(colorFilter: ColorFilter?) {
    original.colorFilter = colorFilter
  }
}
