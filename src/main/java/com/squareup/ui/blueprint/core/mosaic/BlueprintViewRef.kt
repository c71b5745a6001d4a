/*
 * Hosts a blueprint inside a ConstraintLayout. Creating the view sets up the update context and
 * the blueprint, and each bind pushes the model's block and extend flags into that blueprint.
 * Saved state and child refs come from the same update context.
 */
package com.squareup.ui.blueprint.core.mosaic

import android.content.Context
import android.os.Parcelable
import androidx.constraintlayout.widget.ConstraintLayout
import com.squareup.ui.mosaic.core.StandardViewRef
import com.squareup.ui.mosaic.core.ViewRef

class BlueprintViewRef(
  context: Context
) : StandardViewRef<BlueprintUiModel<*>, ConstraintLayout>(context) {
  /**
   * Both fields are set only in createView, so bind, state save and restore, and getChildren must
   * run after it.
   */
  private lateinit var updateContext: MosaicUpdateContext
  private lateinit var blueprint: MosaicBlueprint

  override fun createView(
    context: Context,
    model: BlueprintUiModel<*>
  ) = ConstraintLayout(context).apply {
    updateContext = MosaicUpdateContext(this)
    blueprint = MosaicBlueprint(updateContext)
  }

  override fun doBind(
    oldModel: BlueprintUiModel<*>?,
    newModel: BlueprintUiModel<*>
  ) {
    super.doBind(oldModel, newModel)
    // The bound model must have had a block added, otherwise the !! throws.
    blueprint.update(newModel.blueprintModel!!, newModel.extendHorizontally, newModel.extendVertically)
  }

  override fun saveInstanceState(): Parcelable {
    return blueprint.updateContext.saveInstanceState()
  }

  override fun restoreInstanceState(parcelable: Parcelable) {
    blueprint.updateContext.restoreInstanceState(parcelable)
  }

  override fun getChildren(): Sequence<ViewRef<*, *>> = updateContext.viewList.subViews.asSequence()
}
