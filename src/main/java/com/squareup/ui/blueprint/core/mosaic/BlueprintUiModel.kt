/*
 * Describes a UI model backed by a ConstraintLayout that also serves as a blueprint context.
 * Building it collects one block, and the view ref it creates lays that block out when bound. That
 * block is also reported as the model's only debuggable child.
 */
package com.squareup.ui.blueprint.core.mosaic

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import com.squareup.ui.blueprint.core.Block
import com.squareup.ui.blueprint.core.BlueprintContext
import com.squareup.ui.mosaic.core.Debuggable
import com.squareup.ui.mosaic.core.MosaicDslMarker
import com.squareup.ui.mosaic.core.StandardUiModel
import com.squareup.ui.mosaic.core.UiModel
import com.squareup.ui.mosaic.core.ViewRef

@MosaicDslMarker
class BlueprintUiModel<P : Any>(
  override val params: P,
  var extendHorizontally: Boolean,
  var extendVertically: Boolean,
  var blueprintModel: Block<Unit>? = null
) : StandardUiModel<ConstraintLayout, P>(), BlueprintContext<Unit> {

  override fun createViewRef(context: Context): ViewRef<*, *> {
    return BlueprintViewRef(context)
  }

  override fun forDebuggableChildren(block: (Debuggable) -> Unit) {
    blueprintModel?.also(block)
  }

  //region BlueprintContext delegation
  override fun add(element: Block<Unit>) {
    // Each call replaces the stored block, so only the last block added inside the builder is kept
    // and laid out.
    blueprintModel = element
  }

  /**
   * These overrides forward unchanged to the inherited implementations.
   */
  override fun createBlockParams() = super.createBlockParams()
  override fun createParams() = super.createParams()

  override fun add(model: UiModel<MosaicUpdateContext.MosaicItemParams>) = super.add(model)
  override fun someOtherFunction(element: Block<Unit>) = super.someOtherFunction(element)
  //endregion
}
