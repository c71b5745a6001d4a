/*
 * Renders a SpinnerGlyphUiModel on a MarinSpinnerGlyph. createView inflates the dark or light
 * layout and applies the initial state. Each doBind pushes the new model's state to the existing
 * view, and both paths share one state-mapping helper. isDark is read only in createView.
 */
package com.squareup.mosaic.components

import android.content.Context
import android.view.View
import com.squareup.marin.widgets.MarinSpinnerGlyph
import com.squareup.sdk.reader.api.R
import com.squareup.ui.mosaic.core.StandardViewRef
import com.squareup.ui.mosaic.core.ViewRef

/**
 * View ref for a [MarinSpinnerGlyph] bound to a [SpinnerGlyphUiModel].
 */
class SpinnerGlyphViewRef(context: Context) : StandardViewRef<SpinnerGlyphUiModel<*>, MarinSpinnerGlyph>(
  context
) {

  override fun createView(context: Context, model: SpinnerGlyphUiModel<*>): MarinSpinnerGlyph {
    val view = View.inflate(
      context,
      if(model.isDark) {
        R.layout.marin_spinner_glyph_dark
      } else {
        R.layout.marin_spinner_glyph_light
      },
      null
    ) as MarinSpinnerGlyph
    view.setSpinnerGlyphState(model.spinnerGlyphState, model.animateTransitions)
    return view
  }

  /**
   * A spinner glyph has no child view refs.
   */
  override fun getChildren(): Sequence<ViewRef<*, *>> = emptySequence()

  override fun doBind(oldModel: SpinnerGlyphUiModel<*>?, newModel: SpinnerGlyphUiModel<*>) {
    super.doBind(oldModel, newModel)

    androidView.run {
      setSpinnerGlyphState(newModel.spinnerGlyphState, newModel.animateTransitions)
    }
  }

  /**
   * Maps a state to glyph calls: SPINNING calls reset(). SUCCESS and FAILURE use the transition
   * call when animateTransitions is true and the set call otherwise. Any other state leaves the
   * glyph unchanged.
   */
  private fun MarinSpinnerGlyph.setSpinnerGlyphState(
    spinnerGlyphState: SpinnerGlyphState,
    animateTransitions: Boolean
  ) {
    when (spinnerGlyphState) {
      SpinnerGlyphState.SPINNING -> reset()
      SpinnerGlyphState.SUCCESS -> {
        if (animateTransitions) {
          transitionToSuccess()
        } else {
          setToSuccess()
        }
      }
      SpinnerGlyphState.FAILURE -> {
        if (animateTransitions) {
          transitionToFailure()
        } else {
          setToFailure()
        }
      }
      else -> { }
    }
  }
}
