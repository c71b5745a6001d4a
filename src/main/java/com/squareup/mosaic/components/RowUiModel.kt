/*
 * Describes one NohoRow as a mutable data model: params plus optional icon, label, value,
 * description, accessory, check and click settings, each defaulting to null, NONE or false.
 * createViewRef hands rendering to a RowViewRef.
 */
package com.squareup.mosaic.components

import android.content.Context
import androidx.annotation.ColorInt
import com.squareup.noho.AccessoryType
import com.squareup.noho.CheckType
import com.squareup.noho.NohoRow
import com.squareup.ui.mosaic.core.StandardUiModel
import com.squareup.ui.mosaic.core.ViewRef
import com.squareup.ui.resources.TextModel

data class RowUiModel<P>(
  override val params: P,
  var icon: IconModel? = null,
  var label: TextModel<CharSequence>? = null,
  var value: TextModel<CharSequence>? = null,
  var description: TextModel<CharSequence>? = null,
  var accessory: AccessoryType = AccessoryType.NONE,
  var checkType: CheckType? = null,
  var isChecked: Boolean = false,
  var onCheckedChange: ((Boolean) -> Unit)? = null,
  var onClick: (() -> Unit)? = null,
) : StandardUiModel<NohoRow, P>() {

  override fun createViewRef(context: Context): ViewRef<*, *> {
    return RowViewRef(context)
  }

  /**
   * Lets a row builder block write onClick { ... } to set the onClick property. A later call
   * replaces the earlier handler.
   */
  fun onClick(block: () -> Unit) {
    onClick = block
  }

  sealed class IconModel {
    data class SimpleIcon(val drawableId: Int) : IconModel()
    data class SimpleText(val text: String, @ColorInt val color: Int) : IconModel()
  }
}
