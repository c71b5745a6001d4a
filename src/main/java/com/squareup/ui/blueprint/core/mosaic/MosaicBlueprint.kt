/*
 * Lays out a root block inside the update context's ConstraintLayout. Each update rebuilds and
 * rebinds the block's views. If the new block has the same layout as the previous one and the
 * context allows it, the existing constraints are kept. Otherwise the block is reconnected to the
 * parent edges, leftover margins become right and bottom padding, and a new constraint set is
 * applied.
 */
package com.squareup.ui.blueprint.core.mosaic

import androidx.constraintlayout.widget.ConstraintSet
import com.squareup.ui.blueprint.core.Block
import com.squareup.ui.blueprint.core.HorizontalAlign
import com.squareup.ui.blueprint.core.IdAndMargin
import com.squareup.ui.blueprint.core.VerticalAlign

class MosaicBlueprint internal constructor(
  internal val updateContext: MosaicUpdateContext
) {
  private var currentMain: Block<Unit>? = null

  fun update(
    main: Block<Unit>,
    extendHorizontally: Boolean = true,
    extendVertically: Boolean = true
  ) {
    // This is true only when a previous block exists and shares the new block's layout, so the
    // first call always yields false.
    val resetLayout = currentMain?.isSameLayoutAs(main) ?: false
    currentMain = main

    // Views are rebuilt and view refs updated before the early return, so content is rebound even
    // when the constraints are reused.
    updateContext.reset()
    main.buildViews(
        updateContext,
        if (extendHorizontally) ConstraintSet.MATCH_CONSTRAINT_SPREAD else ConstraintSet.WRAP_CONTENT,
        if (extendVertically) ConstraintSet.MATCH_CONSTRAINT_SPREAD else ConstraintSet.WRAP_CONTENT
    )
    updateContext.updateViewRefs()

    // Returning here leaves the previously applied constraint set in place.
    if (resetLayout && updateContext.canReuseConstraintSet) {
      return
    }

    val paddingStart = IdAndMargin(ConstraintSet.PARENT_ID, ConstraintSet.START, 0)
    val paddingEnd = IdAndMargin(ConstraintSet.PARENT_ID, ConstraintSet.END, 0)
    val paddingTop = IdAndMargin(ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0)
    val paddingBottom = IdAndMargin(ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0)

    val alignH = if (extendHorizontally) HorizontalAlign.CENTER else HorizontalAlign.START
    // When extending, the result is connected to the parent end and no space is reserved. When
    // wrapping, the block stays start-aligned and its maxMargin is reserved instead, so a
    // maxMargin of 16 becomes 16 of right padding.
    val usedWidth = main.connectHorizontally(updateContext, paddingStart, horz = alignH)
        .run {
          if (extendHorizontally) {
            connectTo(paddingEnd, updateContext)
            0
          } else {
            maxMargin
          }
        }

    val alignV = if (extendVertically) VerticalAlign.CENTER else VerticalAlign.TOP
    val usedHeight = main.connectVertically(updateContext, paddingTop, vert = alignV)
        .run {
          if (extendVertically) {
            connectTo(paddingBottom, updateContext)
            0
          } else {
            maxMargin
          }
        }

    // Left and top padding are kept, while right and bottom take the reserved sizes, which are 0
    // on each extended axis.
    updateContext.constraintLayout.setPadding(
        updateContext.constraintLayout.paddingLeft,
        updateContext.constraintLayout.paddingTop,
        usedWidth,
        usedHeight
    )
    updateContext.applyConstraintSet()
  }
}
