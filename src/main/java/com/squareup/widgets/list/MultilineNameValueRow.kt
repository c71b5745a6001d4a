/*
 * Inflates a name view and a value view into this LinearLayout, styles them from XML attributes,
 * and keeps both in step. The constructor reads text appearances, percent mode, the line limit and
 * the initial texts, then hands them to update. Update sets showPercent before the texts, so the
 * value setter formats in the right mode. The color, line-count and enabled setters apply to the
 * child views.
 */
package com.squareup.widgets.list

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.squareup.phrase.Phrase
import com.squareup.sdk.reader.api.R
import com.squareup.util.Views

/**
 * A special name/value row that accepts multiple lines.
 */
class MultilineNameValueRow @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyle: Int = R.attr.nameValueRowStyle
) : LinearLayout(context, attrs, defStyle) {
  private val nameView: TextView
  private val valueView: TextView
  /**
   * Read only by the value setter, so changing it does not reformat text already shown; call
   * update to reapply it.
   */
  private var showPercent = false

  init {
    inflate(context, R.layout.multiline_name_value_row, this)

    nameView = Views.findById(this, R.id.name)
    valueView = Views.findById(this, R.id.value)

    val a = context.obtainStyledAttributes(attrs, R.styleable.MultilineNameValueRow, defStyle, 0)
    try {
      val nameStyle = a.getResourceId(R.styleable.MultilineNameValueRow_nameValueRowNameStyle, -1)
      if (nameStyle != -1) nameView.setTextAppearance(context, nameStyle)

      val valueStyle = a.getResourceId(R.styleable.MultilineNameValueRow_nameValueRowValueStyle, -1)
      if (valueStyle != -1) valueView.setTextAppearance(context, valueStyle)

      showPercent = a.getBoolean(R.styleable.MultilineNameValueRow_showPercent, false)

      // Defaults to 2 lines when the attribute is absent, and the same limit is applied to both
      // views.
      val maxLines = a.getInt(R.styleable.MultilineNameValueRow_android_maxLines, 2)
      setMaxLines(maxLines)

      val name = a.getText(R.styleable.MultilineNameValueRow_android_text)
      val value = a.getText(R.styleable.MultilineNameValueRow_value)
      update(name, value, showPercent)
    } finally {
      a.recycle()
    }
  }

  var name: CharSequence?
    get() = nameView.text
    set(value) {
      nameView.text = value
    }

  var value: CharSequence?
    get() = valueView.text
    set(value) {
      // With percent on, a value such as "15" is put into the percent pattern string as "value"; a
      // null value is shown as is.
      val toDisplay = if (showPercent && value != null) {
        Phrase.from(resources, R.string.percent_character_pattern).put("value", value).format()
      } else value

      valueView.text = toDisplay
    }

  fun setName(name: CharSequence?, color: ColorStateList?) {
    this.name = name
    nameView.setTextColor(color)
  }

  fun setValue(value: CharSequence?, color: ColorStateList?) {
    this.value = value
    valueView.setTextColor(color)
  }

  fun setMaxLines(linesCount: Int) {
    nameView.maxLines = linesCount
    valueView.maxLines = linesCount
  }

  fun update(name: CharSequence?, value: CharSequence?, showPercent: Boolean) {
    // Must come before the value assignment, because the value setter reads showPercent.
    this.showPercent = showPercent
    this.name = name
    this.value = value
  }

  override fun setEnabled(enabled: Boolean) {
    super.setEnabled(enabled)
    nameView.isEnabled = enabled
    valueView.isEnabled = enabled
  }
}
