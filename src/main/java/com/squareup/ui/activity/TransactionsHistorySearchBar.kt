/*
 * Wraps the NohoEditRow found in the given view group as a SearchBar, forwarding listeners, text,
 * hint, focus, visibility and enabled state straight to that row. On construction it adds a tinted
 * magnifying-glass icon at the start edge and a clear button set for focused and with-text
 * visibility. That button's click is passed to the caller's callback. The row is then made visible
 * and set to select all its text on focus.
 */
package com.squareup.ui.activity

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import com.squareup.debounce.DebouncedOnEditorActionListener
import com.squareup.noho.ClearPlugin
import com.squareup.noho.IconPlugin
import com.squareup.noho.NohoEditRow
import com.squareup.noho.getCustomDrawable
import com.squareup.sdk.reader.api.R
import com.squareup.util.findById
import com.squareup.util.setVisibleOrGone

class TransactionsHistorySearchBar(
  viewGroup: ViewGroup,
  private val onClearButtonClicked: (String) -> Unit
) : SearchBar {

  /**
   * Looked up once at construction, so the view group must already contain this id, and every
   * method acts on this one row.
   */
  private val searchBar = viewGroup.findById<NohoEditRow>(R.id.transactions_history_search_bar)

  init {
    searchBar.addPlugin(
        SearchPlugin(searchBar.context)
    )
    searchBar.addPlugin(
        ClearPlugin(
            searchBar.context,
            searchBar.context.resources.getColor(R.color.transactions_history_search_bar_icon),
            setOf(
                ClearPlugin.Visibility.FOCUSED,
                ClearPlugin.Visibility.WITH_TEXT
            ),
            onClearButtonClicked
        )
    )
    // Selecting all on focus lets typing replace the previous query instead of appending to it.
    searchBar.isSelectAllOnFocus = true
    searchBar.visibility = View.VISIBLE
  }

  override fun setOnEditorActionListener(listener: DebouncedOnEditorActionListener?) {
    searchBar.setOnEditorActionListener(listener)
  }

  override fun setOnFocusChangeListener(listener: View.OnFocusChangeListener) {
    searchBar.onFocusChangeListener = listener
  }

  override fun setOnClickListener(listener: View.OnClickListener) {
    searchBar.setOnClickListener(listener)
  }

  override fun addTextChangedListener(listener: TextWatcher) {
    searchBar.addTextChangedListener(listener)
  }

  override fun setHint(hint: String) {
    searchBar.hint = hint
  }

  override fun getText(): Editable? {
    return searchBar.text
  }

  override fun setText(text: CharSequence) {
    searchBar.setText(text)
  }

  override fun isFocused(): Boolean {
    return searchBar.isFocused
  }

  override fun requestFocus(): Boolean {
    return searchBar.requestFocus()
  }

  override fun clearFocus() {
    searchBar.clearFocus()
  }

  override fun setVisibleOrGone(visible: Boolean) {
    searchBar.setVisibleOrGone(visible)
  }

  /**
   * Despite its name, this sets the enabled state rather than querying it.
   */
  override fun isEnabled(enabled: Boolean) {
    searchBar.isEnabled = enabled
  }

  /**
   * The drawable is built in the companion because the superclass constructor needs it before any
   * instance exists, and the start padding comes from a dimension resource.
   */
  private class SearchPlugin(context: Context) : IconPlugin(
      edge = NohoEditRow.Side.START,
      drawable = tintedIcon(context),
      paddingStart =
        context.resources
            .getDimensionPixelOffset(R.dimen.transactions_history_before_search_bar_icon_margin)
  ) {
    companion object {
      @Suppress("DEPRECATION")
      private fun tintedIcon(context: Context): Drawable {
        // Tinted with the same color resource as the clear button; SRC_ATOP keeps the icon's shape
        // while replacing its color.
        return context.getCustomDrawable(R.drawable.magnifying_glass).apply {
          setTint(context.resources.getColor(R.color.transactions_history_search_bar_icon))
          setTintMode(PorterDuff.Mode.SRC_ATOP)
        }
      }
    }
  }
}
