/*
 * A parcelable text model that stores only string and color resource ids and turns them into a
 * clickable link Spannable when given a Context.
 */
package com.squareup.ui

import android.content.Context
import android.text.Spannable
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import com.squareup.ui.resources.TextModel
import kotlinx.android.parcel.Parcelize

@Parcelize
data class LinkSpanModel(
  @StringRes val clickableText: Int,
  @StringRes val url: Int,
  @ColorRes val linkColor: Int = LinkSpan.DEFAULT_COLOR_ID
) : TextModel<Spannable> {

  /**
   * Each call builds a new Spannable from the stored ids using the Context passed in.
   */
  override fun evaluate(context: Context): Spannable =
    LinkSpan.Builder(context)
      .clickableText(clickableText)
      .url(url)
      .linkColor(linkColor)
      .asSpannable()
}
