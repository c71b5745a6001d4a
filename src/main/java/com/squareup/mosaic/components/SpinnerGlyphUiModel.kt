/*
 * Holds the settings for one spinner glyph: its target state, whether state changes animate, and
 * whether the dark or light layout is used. SpinnerGlyphViewRef renders it.
 */
package com.squareup.mosaic.components

import android.content.Context
import com.squareup.marin.widgets.MarinSpinnerGlyph
import com.squareup.ui.mosaic.core.StandardUiModel
import com.squareup.ui.mosaic.core.ViewRef

data class SpinnerGlyphUiModel<P>(
  override val params: P,
  var spinnerGlyphState: SpinnerGlyphState = SpinnerGlyphState.SPINNING,
  var animateTransitions: Boolean = false,
  var isDark: Boolean = true,
) : StandardUiModel<MarinSpinnerGlyph, P>() {
  override fun createViewRef(context: Context): ViewRef<*, *> {
    return SpinnerGlyphViewRef(context)
  }
}
