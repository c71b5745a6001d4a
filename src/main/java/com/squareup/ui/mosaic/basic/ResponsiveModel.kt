/*
 * Describes a model that hosts content in a FrameLayout and runs its content block with the host's
 * size, plus Measured blocks whose natural sizes are reported back before the content runs.
 */
package com.squareup.ui.mosaic.basic

import android.content.Context
import android.widget.FrameLayout
import com.squareup.ui.mosaic.core.StandardUiModel
import com.squareup.ui.mosaic.core.UiModelContext
import com.squareup.ui.mosaic.core.ViewRef

public data class ResponsiveModel<P : Any?>
@PublishedApi internal constructor(
  override val params: P,
  internal val measuredModelsProviders: MutableList<Measured> = mutableListOf(),
  internal var contentProvider: (UiModelContext<Unit>.(ResponsiveState) -> Unit)? = null
) : StandardUiModel<FrameLayout, P>() {
  /**
   * Calling this again replaces the earlier block.
   */
  public fun content(block: UiModelContext<Unit>.(ResponsiveState) -> Unit) {
    contentProvider = block
  }

  /**
   * ResponsiveViewRef fills in the returned handle's state before it runs the content block, so
   * reading state any earlier throws.
   */
  public fun measure(block: UiModelContext<*>.() -> Unit): Measured {
    val measured = Measured(block)
    measuredModelsProviders.add(measured)
    return measured
  }

  override fun createViewRef(context: Context): ViewRef<*, *> {
    return ResponsiveViewRef(context)
  }

  public class Measured(internal val block: UiModelContext<*>.() -> Unit) {
    public lateinit var state: ResponsiveState
      internal set
  }
}
