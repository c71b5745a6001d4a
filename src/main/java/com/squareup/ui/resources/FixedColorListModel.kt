package com.squareup.ui.resources

import android.content.Context
import android.content.res.ColorStateList
import kotlinx.android.parcel.Parcelize

/** Represents a [ColorStateList] that is fully defined upon creation. */
@Parcelize
data class FixedColorListModel(val colorList: ColorStateList) : ColorModel {
  /**
   * The same list is returned on every call, whatever the context or theme.
   */
  override fun toColorStateList(context: Context): ColorStateList = colorList
}
