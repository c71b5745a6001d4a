package com.squareup.ui.main

import com.squareup.container.LayoutScreen
import com.squareup.container.MaybePersistent
import com.squareup.sdk.reader.api.R
import kotlinx.android.parcel.Parcelize

/**
 * Blank screen used as the default history of the container.
 */
@Parcelize
object ResettingBlankScreen : InMainActivityScope(), LayoutScreen, MaybePersistent {
  /**
   * The screen only supplies the transparent container layout.
   */
  override fun screenLayout(): Int = R.layout.transparent_container
}
