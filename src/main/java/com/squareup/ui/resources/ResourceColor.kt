/*
 * Parcelable ColorModel holding a color resource id, resolved against a Context.
 */
package com.squareup.ui.resources

import android.content.Context
import android.content.res.ColorStateList
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ResourceColor(@ColorRes val colorId: Int) : ColorModel {
  override fun toColorStateList(context: Context): ColorStateList {
    // The !! throws if the resource lookup returns null.
    return ContextCompat.getColorStateList(context, colorId)!!
  }
}
