/*
 * Parcelable TextModel holding a string resource id, resolved to a String against the given
 * Context.
 */
package com.squareup.ui.resources

import android.content.Context
import androidx.annotation.StringRes
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ResourceString(@StringRes val id: Int) : TextModel<String> {
  override fun evaluate(context: Context): String {
    return context.getString(id)
  }
}
