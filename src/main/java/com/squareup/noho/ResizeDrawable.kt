/*
 * Wraps a delegate drawable and reports a fixed width and height as its intrinsic size, so any
 * drawable can be shown at a chosen size. It is built in code, or from a drawable and a dimension
 * resource, or inflated from XML, which reads the delegate and both dimensions from styled
 * attributes. When scale is set, onBoundsChange maps the bounds into the delegate's own intrinsic
 * space and draw scales the canvas back by the inverse factor, so the delegate renders at its
 * natural size but appears at the reported size. Otherwise the delegate is centered or given the
 * bounds through the wrapper.
 */
package com.squareup.noho

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes

import com.squareup.sdk.reader.api.R

import kotlin.jvm.JvmStatic
import kotlin.math.roundToInt

import org.xmlpull.v1.XmlPullParser

/**
 * A drawable that allows other drawables to be sized at will.
 */
class ResizeDrawable() : DrawableWrapper() {
  private var width: Int = 0
  private var height: Int = 0
  private var scale: Boolean = false

  constructor(
    delegate: Drawable,
    width: Int,
    height: Int,
    scale: Boolean = false
  ) : this() {
    // mutate() gives this wrapper its own delegate state, so bounds or state set here do not reach
    // other drawables loaded from the same resource.
    this.delegate = delegate.mutate()
    this.width = width
    this.height = height
    this.scale = scale
  }

  companion object {
    @JvmStatic fun createFromResources(
      context: Context,
      @DrawableRes drawableResourceId: Int,
      @DimenRes sizeResourceId: Int
    ): ResizeDrawable {
      // One dimension serves as both width and height, so the result is always square.
      val size = context.resources.getDimensionPixelSize(sizeResourceId)
      return ResizeDrawable(
          context.getCustomDrawable(drawableResourceId, context.theme), size, size)
    }
  }

  override fun inflate(
    resources: Resources,
    parser: XmlPullParser,
    attrs: AttributeSet,
    maybeTheme: Resources.Theme?
  ) {
    // A fresh theme stands in when the inflater passes none, so obtainStyledAttributes still has a
    // theme to resolve against.
    val theme = maybeTheme ?: resources.newTheme()

    val a = theme.obtainStyledAttributes(attrs, R.styleable.NohoResizeDrawable, 0, 0)
    try {
      delegate = resources.getCustomDrawable(
          a.javaClass.classLoader!!,
          a.getResourceId(R.styleable.NohoResizeDrawable_android_drawable, 0), theme)

      // A missing width or height attribute yields 0.
      width = a.getDimensionPixelSize(R.styleable.NohoResizeDrawable_android_width, 0)
      height = a.getDimensionPixelSize(R.styleable.NohoResizeDrawable_android_height, 0)
    } finally {
      // Recycled in finally so the typed array is released even if the delegate lookup throws.
      a.recycle()
    }
  }

  override fun getIntrinsicWidth(): Int {
    return width
  }

  override fun getIntrinsicHeight(): Int {
    return height
  }

  override fun onBoundsChange(bounds: Rect) {
    if (scale) {
      // Example: delegate 48x48 and width 24 give a factor of 2, so bounds (0,0,24,24) become
      // delegate bounds (0,0,48,48); draw then scales by 24/48 = 0.5.
      val scaleFactorWidth = delegate.intrinsicWidth / width.toFloat()
      val scaleFactorHeight = delegate.intrinsicHeight / height.toFloat()

      delegate.setBounds(
          (bounds.left * scaleFactorWidth).roundToInt(),
          (bounds.top * scaleFactorHeight).roundToInt(),
          (bounds.right * scaleFactorWidth).roundToInt(),
          (bounds.bottom * scaleFactorHeight).roundToInt())
    } else if (intrinsicWidth == -1 && intrinsicHeight == -1) {
      // Centers the delegate at its own size; with bounds 100 wide and a 40-wide delegate, left is
      // 30 and right 70 (integer division truncates odd remainders).
      val left = (bounds.width() - delegate.intrinsicWidth) / 2
      val top = (bounds.height() - delegate.intrinsicHeight) / 2

      delegate.setBounds(left, top, left + delegate.intrinsicWidth, top + delegate.intrinsicHeight)
    } else {
      super.onBoundsChange(bounds)
    }
  }

  override fun draw(canvas: Canvas) {
    // Saving and later restoring keeps the scale from leaking into whatever draws on this canvas
    // afterwards.
    val saveCount = canvas.save()
    if (scale) {
      val scaleFactorWidth = width / delegate.intrinsicWidth.toFloat()
      val scaleFactorHeight = height / delegate.intrinsicHeight.toFloat()
      canvas.scale(scaleFactorWidth, scaleFactorHeight)
    }

    super.draw(canvas)
    canvas.restoreToCount(saveCount)
  }
}
