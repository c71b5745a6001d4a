package com.squareup.noho

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.annotation.DimenRes
import androidx.annotation.Dimension
import androidx.annotation.DrawableRes

/**
 * A simple [NohoEditRow.Plugin] which renders an icon in an [Side] of the an EditRow
 *
 * @param drawable the [Drawable] to render
 * @param tintColor Optional: where provided, the given drawable is tinted with this value, after
 * whatever tint might already have been defined for it.
 */
open class IconPlugin @JvmOverloads constructor(
  side: NohoEditRow.Side,
  val drawable: Drawable,
  @Dimension
  marginBefore: Int,
  @ColorInt
  tintColor: Int = 0
) : NohoEditRow.Plugin {

  init {
    // Zero means no tint, so a fully transparent tint cannot be requested. The tint is set on the
    // given instance and is seen by anyone else holding it.
    if (tintColor != 0) drawable.setTint(tintColor)
  }

  /**
   * Computed once from the intrinsic width, so later changes to the drawable are not reflected.
   */
  val size =
    NohoEditRow.PluginSize(
        side = side,
        pluginWidth = drawable.intrinsicWidth,
        marginBefore = marginBefore
    )

  /**
   * @param context a reference to a [Context]
   * @param side the [Side] to which the plugin should be attached to
   * @param marginBeforeId the dimension resource for the left or top size spacing as specified in
   * [PluginSize]
   * @param drawableId Loads and draws the [Drawable] wit the given resource ID
   * @param tintColor Optional: where provided, the given drawable is tinted with this value,
   * after whatever tint might already have been defined for it.
   */
  constructor(
    context: Context,
    side: NohoEditRow.Side,
    @DrawableRes
    drawableId: Int,
    @DimenRes
    marginBeforeId: Int,
    @ColorInt
    tintColor: Int = 0
  ) : this(
      side = side,
      drawable = context.getCustomDrawable(drawableId),
      marginBefore = context.resources.getDimensionPixelOffset(marginBeforeId),
      tintColor = tintColor
  )

  /**
   * The same size is returned whatever editRect is.
   */
  override fun measure(editRect: Rect): NohoEditRow.PluginSize {
    return size
  }

  override fun onDraw(
    canvas: Canvas,
    drawingInfo: NohoEditRow.DrawingInfo
  ) {
    // Bounds are recomputed on every draw from the current pluginRect.
    drawable.setBoundsIn(drawingInfo.pluginRect)
    drawable.draw(canvas)
  }

  /**
   * An icon never takes taps.
   */
  override fun isClickable(): Boolean {
    return false
  }

  override fun attach(editText: NohoEditRow) {
  }
}
