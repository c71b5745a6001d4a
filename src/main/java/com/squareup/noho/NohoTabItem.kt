package com.squareup.noho

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.AttrRes
import com.squareup.sdk.reader.api.R

/**
 * Holds the text and content description of a tab, read from its XML
 * attributes. The content description falls back to the text.
 */
class NohoTabItem @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  @AttrRes defStyleAttr: Int = -1
) : View(context, attrs, defStyleAttr) {
  internal val text: CharSequence
  internal val contentDescription: CharSequence

  init {
    // Each attribute is read from its own TypedArray, and the finally block recycles it even if
    // the read fails.
    text = context.obtainStyledAttributes(
        attrs, R.styleable.NohoTabItem, defStyleAttr, 0
    ).run {
      val text: CharSequence = try {
        getString(R.styleable.NohoTabItem_android_text) ?: ""
      } finally {
        recycle()
      }
      text
    }
    contentDescription = context.obtainStyledAttributes(
        attrs, R.styleable.NohoTabItem, defStyleAttr, 0
    ).run {
      val contentDescription: CharSequence = try {
        // Here `text` is the property assigned above, so a missing content description falls back
        // to the text, or to "" when there is no text either.
        getString(R.styleable.NohoTabItem_android_contentDescription) ?: text
      } finally {
        recycle()
      }
      contentDescription
    }
  }
}
