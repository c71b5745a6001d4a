/*
 * An end-side icon on a NohoEditRow that toggles between masked and plain text on each click,
 * keeping the row it was attached to.
 */
package com.squareup.noho

import android.content.Context
import android.text.method.PasswordTransformationMethod

import com.squareup.sdk.reader.api.R

/** Switches the composee into "view password" mode. */
class ViewPasswordPlugin(context: Context) : IconPlugin(
    NohoEditRow.Side.END,
    context.passwordIcon(),
    context.resources.getDimensionPixelOffset(R.dimen.noho_edit_default_margin)
) {

  /**
   * Set by attach; calling onClick or description before attach throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var editText: NohoEditRow

  override fun attach(editText: NohoEditRow) {
    super.attach(editText)
    this.editText = editText
  }

  override fun onClick(): Boolean {
    val transformation = editText.transformationMethod

    // A password transformation is removed to show plain text; any other method, including null,
    // is replaced by masking.
    editText.transformationMethod = when (transformation) {
      is PasswordTransformationMethod -> null
      else -> PasswordTransformationMethod()
    }

    return true
  }

  /**
   * Ignores editDescription and always returns the same string resource.
   */
  override fun description(editDescription: CharSequence): String {
    return editText.resources.getString(R.string.noho_editrow_plugin_view_password)
  }

  override val isClickable = true
}
