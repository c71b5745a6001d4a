package com.squareup.noho

import android.content.Context
import androidx.annotation.ColorInt
import com.squareup.phrase.Phrase
import com.squareup.sdk.reader.api.R

/**
 * Adds a clear "button" to the right side of the widget. Clicking it sets the text to empty.
 */
class ClearPlugin(
  context: Context,
  @ColorInt tintColor: Int = 0,
  val visibility: Set<Visibility> = setOf(Visibility.ALWAYS),
  val onClear: ((String) -> Unit)? = null
) : HideablePlugin(iconPluginForClear(context, tintColor)) {

  enum class Visibility {
    /**
     * Always show this icon.
     */
    ALWAYS,

    /**
     * Show the icon when the widget is focused.
     */
    FOCUSED,

    /**
     * Show the icon whenever the widget has non-empty text.
     */
    WITH_TEXT
  }

  /**
   * Visibility is computed once here. Text is watched only when WITH_TEXT is requested; focus
   * changes arrive through focusChanged.
   */
  override fun attach(editText: NohoEditRow) {
    super.attach(editText)
    updateVisibility()

    if (Visibility.WITH_TEXT in visibility) {
      edit.addTextChangedListener(SimpleTextWatcher { updateVisibility() })
    }
  }

  private fun updateVisibility() {
    // Visible when any requested condition holds; an empty set keeps the icon hidden.
    val visible = Visibility.ALWAYS in visibility ||
        (Visibility.FOCUSED in visibility && edit.isFocused) ||
        (Visibility.WITH_TEXT in visibility && !edit.text.isNullOrEmpty())
    setVisible(visible)
  }

  override fun focusChanged() {
    updateVisibility()
  }

  override fun onClick(): Boolean {
    // Read before clearing so onClear receives the text that was removed, not an empty string.
    val text = edit.text.toString()
    edit.text?.clear()

    edit.postRestartInput()

    onClear?.invoke(text)
    return false
  }

  override fun description(editDescription: CharSequence): String =
      Phrase.from(edit, R.string.noho_editrow_plugin_clear)
          .put("edit", editDescription)
          .format()
          .toString()

  override fun isClickable() = true
}
