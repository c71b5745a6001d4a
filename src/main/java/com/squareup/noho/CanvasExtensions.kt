/*
 * Provides drawing helpers that size drawables and text from their own metrics, and builds a
 * TextPaint from a NohoTextAppearance style. Callers can left-align content at a given x and
 * center it vertically.
 */
package com.squareup.noho

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.TextPaint
import androidx.annotation.StyleRes
import com.squareup.sdk.reader.api.R
import com.squareup.ui.fonts.utils.getFont

fun Drawable.setBoundsIn(rect: Rect) {
  val offsetLeft = 0
  // Rect height 48 and intrinsic height 24 give padding 12; odd differences round toward zero.
  val topPadding = (rect.height() - intrinsicHeight) / 2
  val offsetTop = topPadding

  setBounds(
      rect.left + offsetLeft,
      rect.top + offsetTop,
      rect.left + offsetLeft + intrinsicWidth,
      rect.top + offsetTop + intrinsicHeight
  )
}

fun TextPaint.textWidth(text: String): Int {
  val bounds = Rect()
  getTextBounds(text, 0, text.length, bounds)
  return bounds.width()
}

fun Context.createTextPaintFromTextAppearance(@StyleRes appearanceId: Int): TextPaint {
  val textPaint = TextPaint()

  // A fresh theme lets the appearance's attributes be read without changing the context's theme.
  val theme = resources.newTheme()
      .apply { applyStyle(appearanceId, true) }
  val a = theme.obtainStyledAttributes(R.styleable.NohoTextAppearance)
  try {
    with(textPaint) {
      flags = TextPaint.ANTI_ALIAS_FLAG or TextPaint.SUBPIXEL_TEXT_FLAG
      typeface = getFont(
          this@createTextPaintFromTextAppearance,
          a.getResourceId(R.styleable.NohoTextAppearance_android_fontFamily, 0)
      )
      textSize = a.getDimension(R.styleable.NohoTextAppearance_android_textSize, 0f)
      textAlign = Paint.Align.LEFT
      style = Paint.Style.FILL
      color = a.getColor(R.styleable.NohoTextAppearance_android_textColor, Color.BLACK)
    }
  } finally {
    a.recycle()
  }

  return textPaint
}

fun Canvas.drawTextCenteredAt(
  text: String,
  leftX: Float,
  centerY: Float,
  paint: TextPaint
) {
  // With ascent -20 and descent 6, centerY 50 gives baseline 57, centering the glyphs.
  val adjustedY = centerY - (paint.ascent() + paint.descent()) / 2
  drawText(text, leftX, adjustedY, paint)
}
