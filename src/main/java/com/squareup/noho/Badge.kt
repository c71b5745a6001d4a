package com.squareup.noho

import android.os.Parcelable
import androidx.annotation.AttrRes
import androidx.annotation.StyleRes
import com.squareup.sdk.reader.api.R
import kotlinx.android.parcel.Parcelize

/**
 * A [Badge] defines a notification with a text and a [Type] that selects its style.
 *
 * > [Type.NORMAL] should be used for Notification-related information that does not need to
 * stand out or requires an action from the user. [Type.HIGH_PRI] should be used for
 * information that needs to stand out in comparison to a [Type.NORMAL] badge [Type.FATAL] should
 * be used to indicate that the information must be handled immediately.
 */
@Parcelize data class Badge(
  val text: String,
  val type: Type = Type.NORMAL
) : Parcelable {
  /**
   * BadgeParceler writes the type by ordinal, so reordering or inserting constants changes which
   * type an already written badge reads back as. defStyleAttr is 0 for every type, so defStyleRes
   * alone picks the style.
   */
  enum class Type(@AttrRes val defStyleAttr: Int, @StyleRes val defStyleRes: Int) {
    NORMAL(0, R.style.Widget_Noho_Notification),
    HIGH_PRI(0, R.style.Widget_Noho_Notification_HighPri),
    FATAL(0, R.style.Widget_Noho_Notification_Fatal)
  }
}
