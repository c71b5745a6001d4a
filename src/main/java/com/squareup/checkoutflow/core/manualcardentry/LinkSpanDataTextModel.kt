/*
 * Turns a parcelable LinkSpanData into link text lazily: evaluate builds a LinkSpan phrase from
 * the pattern's resource ids against the given Context.
 */
package com.squareup.checkoutflow.core.manualcardentry

import android.content.Context
import com.squareup.cnp.LinkSpanData
import com.squareup.ui.LinkSpan
import com.squareup.ui.resources.TextModel
import kotlinx.android.parcel.Parcelize

@Parcelize
internal data class LinkSpanDataTextModel(val linkSpanData: LinkSpanData) : TextModel<CharSequence> {
  override fun evaluate(context: Context): CharSequence {
    return linkSpanData.format(context)
  }
}

private fun LinkSpanData.format(context: Context): CharSequence {
  val phrase = LinkSpan.Builder(context)
      .pattern(pattern.patternId, pattern.key)
      .url(pattern.urlId)
      .clickableText(pattern.clickableTextId)
      .asPhrase()

  // A present put fills its one key-value pair into the phrase before formatting.
  return if (put != null) {
    phrase.put(put!!.key, put!!.value).format()
  } else {
    phrase.format()
  }
}
