package com.squareup.noho

import android.content.Context
import android.view.View
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import com.squareup.sdk.reader.api.R
import com.squareup.util.getStyleResAsTheme

/**
 * Type of item to display in a radio button group, check list or other layout allowing
 * mutually exclusive selection of options.
 */
sealed class CheckType(
  /**
   * If true, the user may choose to clear a selection, and a checked item
   * may become an unchecked one on occasion. If false, clearing a [SelectableItem] row
   * by tapping it will have no effect.
   */
  val canDeselect: Boolean
) {
  /**
   * Round select type that allows only one selected item at any given time.
   */
  object RADIO : ImageCheckType(false, R.drawable.noho_radio_vector_selector, R.attr.nohoRadioColors)

  /**
   * Square check mark that allows multiple selected items at any given time.
   */
  object CHECK : ImageCheckType(true, R.drawable.noho_check_vector_selector, R.attr.nohoCheckColors)

  /**
   * Switch toggle type that can be turned on and off.
   */
  object SWITCH : CheckType(true) {
    override fun createView(
      context: Context,
      callback: (Boolean) -> Unit
    ): Pair<View, (Boolean) -> Unit> = NohoSwitch(context).let {
      // Every checked change of the switch is forwarded to callback; the returned function only
      // sets the switch's state.
      it.setOnCheckedChangeListener { _, isChecked -> callback(isChecked) }
      Pair(it) { isChecked -> it.isChecked = isChecked }
    }
  }

  /**
   * A custom way of displaying a selectable that has a checked state. This type should
   * return a [Pair] containing the new [View] and a function that will update this view based
   * on checked state. Additionally, [callback] should be called when the check state
   * changes, with the new checked state.
   */
  class Custom(
    canDeselect: Boolean,
    val createViewBlock: (Context, callback: (Boolean) -> Unit) -> Pair<View, (Boolean) -> Unit>
  ) : CheckType(canDeselect) {
    /**
     * Delegates entirely to createViewBlock, which must keep the contract described on this class.
     */
    override fun createView(context: Context, callback: (Boolean) -> Unit) =
        createViewBlock(context, callback)
  }

  /**
   * Renders a [View] for a checked control and provides a function to update the state of that
   * view after it is created.
   */
  abstract fun createView(
    context: Context,
    callback: (Boolean) -> Unit
  ): Pair<View, (Boolean) -> Unit>

  /**
   * Shows a state-selector drawable themed from the style that attrColorsId resolves to. The view
   * holds no checked state of its own.
   */
  abstract class ImageCheckType(
    canDeselect: Boolean,
    @DrawableRes val drawableId: Int,
    @AttrRes val attrColorsId: Int
  ) : CheckType(canDeselect) {
    override fun createView(
      context: Context,
      callback: (Boolean) -> Unit
    ): Pair<View, (Boolean) -> Unit> {
      val view =
        AppCompatImageView(context).apply {
          setImageDrawable(
              resources.getCustomDrawable(
                  context.classLoader, drawableId, context.getStyleResAsTheme(attrColorsId)
              )
          )
          // Taps and checked state belong to the containing parent, which this view mirrors;
          // callback is never invoked by this type.
          isClickable = false
          isDuplicateParentStateEnabled = true
          background = null
        }
      // The image follows its parent's state, so nothing needs updating here.
      return Pair(view) { _: Boolean -> }
    }
  }
}
