/*
 * Parcelable DimenModel resolving one dimension resource id per Context.
 */
package com.squareup.ui.resources

import android.content.Context
import androidx.annotation.DimenRes
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ResourceDimen(@DimenRes val id: Int) : DimenModel {
  /**
   * Offset truncates while size rounds, so 1.5px gives 1 here but 2 from toSize.
   */
  override fun toOffset(context: Context) = context.resources.getDimensionPixelOffset(id)

  override fun toSize(context: Context) = context.resources.getDimensionPixelSize(id)

  override fun toFloat(context: Context) = context.resources.getDimension(id)
}
