/*
 * Lays out its child blocks as a spread vertical ConstraintSet chain, adding each child's spacing
 * to its top margin. buildViews must run before connectVertically, because it fills the per-child
 * pixel offsets that connectVertically later pairs with the children. Vertically, each child
 * records its ids and margins in a shared ChainInfo, and the block then creates the chain, or a
 * single connection, below the previous ids. Horizontally, children are split into dependable ones
 * and others, and the alignment decides which group anchors the rest. The block cannot itself join
 * another vertical chain.
 */
package com.squareup.ui.blueprint.core

import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.CHAIN_SPREAD
import androidx.constraintlayout.widget.ConstraintSet.TOP
import com.squareup.ui.blueprint.core.HorizontalAlign.CENTER
import com.squareup.ui.blueprint.core.HorizontalAlign.END
import com.squareup.ui.blueprint.core.HorizontalAlign.START
import com.squareup.ui.blueprint.core.mosaic.MosaicUpdateContext

/** Chains [elements] vertically. */
internal data class SpreadVerticalBlock<P : Any>(
  override val params: P,
  override val elements: MutableList<Block<LinearBlock.Params>> = mutableListOf()
) : LinearBlock<P>() {

  /**
   * Holds one pixel offset per element, in element order; it is lateinit, so reading it before
   * buildViews throws.
   */
  private lateinit var spacing: List<Int>

  override fun buildViews(
    updateContext: MosaicUpdateContext,
    width: Int,
    height: Int
  ) {
    val context = updateContext.constraintLayout.context
    spacing = elements.map { it.params.spacing.toOffset(context) }
    elements.forEach { it.buildViews(updateContext, width, height) }
  }

  override fun connectVertically(
    context: UpdateContext,
    previousIds: IdsAndMargins,
    align: VerticalAlign
  ): IdsAndMargins {
    val chainInfo = ChainInfo()

    // The previous ids are reduced to one id and margin, and that margin seeds the running margin.
    // For example, a previous margin of 8 and a first gap of 4 pass 12 to the first element.
    val marginId = previousIds.asIdAndMargin(context)
    var lastMargin = marginId.margin
    // Each element adds itself to chainInfo, and the margin it returns is carried into the next
    // element's gap.
    elements.asSequence()
      .zip(spacing.asSequence())
      .forEach { (element, gap) ->
        lastMargin = element.chainVertically(context, chainInfo, gap + lastMargin)
      }

    // With two or more ids, the chain runs from the previous side to the parent's bottom (id 0)
    // with equal weights of 1. Each element's accumulated top margin is then set from chainInfo.
    if (chainInfo.size > 1) {
      context.constraintSet.createVerticalChain(
          marginId.id, previousIds.side, 0, BOTTOM, chainInfo.ids(),
          FloatArray(chainInfo.size) { 1f }, CHAIN_SPREAD
      )
      repeat(chainInfo.size) { index ->
        context.constraintSet.setMargin(
            chainInfo.idAt(index),
            TOP,
            chainInfo.marginAt(index)
        )
      }
    } else {
      // A single element is connected directly under the previous side with its own margin,
      // without a chain.
      context.constraintSet.connect(
          chainInfo.firstId(), TOP, marginId.id, previousIds.side, chainInfo.marginAt(0)
      )
    }

    // Hands the last element's bottom and the running margin to whatever is connected next.
    return IdAndMarginCollection(
        from = BOTTOM,
        id = chainInfo.lastId(),
        margin = lastMargin
    )
  }

  override fun connectHorizontally(
    context: UpdateContext,
    previousIds: IdsAndMargins,
    align: HorizontalAlign
  ): IdsAndMargins {
    when (align) {
      START -> {
        // Dependable elements align START; the others are centered and then hooked
        // to the same side as the dependable ones.
        val previousIdCollection = previousIds.asIdAndMargin(context)
        // Both groups expose their END sides, so the returned collection is what later blocks
        // attach to.
        val startDependentElements = IdAndMarginCollection(ConstraintSet.END)
        val endDependentElements = IdAndMarginCollection(ConstraintSet.END)
        for (element in elements) {
          if (element.dependableHorizontally) {
            startDependentElements += element.connectHorizontally(context, previousIdCollection, START)
          } else {
            endDependentElements += element.connectHorizontally(context, previousIdCollection, CENTER)
          }
        }

        require(startDependentElements.isNotEmpty()) {
          "SpreadVerticalBlock aligned START need to have at least one dependable item."
        }
        // The non-dependable elements, already centered, are attached to a hook derived from the
        // dependable group.
        if (endDependentElements.isNotEmpty()) {
          val hook = startDependentElements.asIdAndMargin(context)
              .hookForTheSameSide(context, endDependentElements)

          endDependentElements.connectTo(hook, context)
        }
        return startDependentElements
      }

      END -> {
        // Only start ids are gathered here; nothing is connected until the previous ids are tied
        // to the dependable group's start.
        val startDependentElements = IdAndMarginCollection(ConstraintSet.START)
        val endDependentElements = IdAndMarginCollection(ConstraintSet.START)
        for (element in elements) {
          if (element.dependableHorizontally) {
            startDependentElements += element.startIds(context)
          } else {
            endDependentElements += element.startIds(context)
          }
        }

        require(startDependentElements.isNotEmpty()) {
          "SpreadVerticalBlock aligned END need to have at least one dependable item."
        }
        val elementCollection = IdAndMarginCollection(ConstraintSet.END)
        val startIdAndMargin = startDependentElements.asIdAndMargin(context)
        previousIds.connectTo(
            startIdAndMargin, context
        )
        val hookForTheSameSide = startIdAndMargin
            .hookForTheSameSide(context, endDependentElements)
        val endCollection = IdAndMarginCollection(previousIds.side)
        // Dependable elements align END against a new collection on the previous side, and the
        // others center on the hook.
        for (element in elements) {
          elementCollection += when {
            element.dependableHorizontally -> element.connectHorizontally(context, endCollection,
                END
            )

            else -> element.connectHorizontally(context, hookForTheSameSide, CENTER)
          }
        }
        return elementCollection
      }

      CENTER -> {
        // Every element is centered on the same previous ids, and their END sides are returned.
        val elementCollection = IdAndMarginCollection(ConstraintSet.END)
        val previousIdCollection = previousIds.asIdAndMargin(context)
        for (element in elements) {
          elementCollection += element.connectHorizontally(context, previousIdCollection, CENTER)
        }
        return elementCollection
      }
    }
  }

  override fun chainHorizontally(
    context: UpdateContext,
    chainInfo: ChainInfo,
    previousMargin: Int
  ): Int {
    // TODO(UI-427) Not implemented. Probably needs to copy code from VerticalBlock.
    throw NotImplementedError("An operation is not implemented: " +
        "UI-427 Not implemented. Probably needs to copy code from VerticalBlock.")
  }

  override fun chainVertically(
    context: UpdateContext,
    chainInfo: ChainInfo,
    previousMargin: Int
  ): Int {
    // Always throws, so this block can only be placed through connectVertically.
    throw UnsupportedOperationException(
        "Spread vertically cannot participate into a vertical chain"
    )
  }

  override val dependableVertically: Boolean = false

  /**
   * True when any child is dependable, which is what the START and END branches require.
   */
  override val dependableHorizontally: Boolean
    get() = elements.any { it.dependableHorizontally }

  override fun startIds(context: UpdateContext): IdAndMarginCollection {
    val everything = IdAndMarginCollection(ConstraintSet.START)
    for (element in elements) {
      everything += element.startIds(context)
    }

    return everything
  }

  override fun topIds(context: UpdateContext): IdsAndMargins {
    // Throws NoSuchElementException when there are no elements.
    return elements.first().topIds(context)
  }
}
