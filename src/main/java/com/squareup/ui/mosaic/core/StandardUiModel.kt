package com.squareup.ui.mosaic.core

import android.view.View

import androidx.annotation.StyleRes

import kotlin.Unit

/**
 * A UiModel with a few extra fields common to other Android view models.
 */
abstract class StandardUiModel<V : View, P : Any> : UiModel<P>() {
  /**
   * StandardViewRef compares this value, and a change stops an in-place update.
   */
  @StyleRes open val styleRes: Int = 0

  internal var customBlock: ((V) -> Unit)? = null
  internal var customOnceBlock: ((V) -> Unit)? = null

  /**
   * View configuration that is applied on every bind, after the view has been created.
   */
  fun custom(block: V.() -> Unit) {
    // Only the last block is kept; calling again replaces the earlier one.
    customBlock = block
  }

  /**
   * View configuration that is applied once, right after the view has been created.
   */
  fun customOnce(block: V.() -> Unit) {
    customOnceBlock = block
  }
}
