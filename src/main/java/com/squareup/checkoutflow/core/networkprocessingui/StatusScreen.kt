/*
 * Parcelable rendering holding the action bar title, an optional subtitle, a glyph title, an
 * optional glyph message, and a two-valued state that chooses the spinner behaviour.
 */
package com.squareup.checkoutflow.core.networkprocessingui

import android.os.Parcelable
import com.squareup.ui.resources.TextModel
import kotlinx.android.parcel.Parcelize
import shadow.com.squareup.workflow.legacy.V2Screen

@Parcelize
data class StatusScreen(
  val state: StatusScreenState,
  val title: TextModel<CharSequence>,
  val subtitle: TextModel<CharSequence>?,
  val glyphTitle: TextModel<CharSequence>,
  val glyphMessage: TextModel<CharSequence>?
) : V2Screen, Parcelable {
  sealed class StatusScreenState : Parcelable {

    @Parcelize
    object Processing : StatusScreenState()

    @Parcelize
    object Processed : StatusScreenState()
  }
}
