/*
 * Lays out child blocks in a horizontal spread chain and connects them vertically according to the
 * alignment it is given. buildViews must run before connectHorizontally, because it caches the
 * spacing offsets that are paired with the children when their margins are gathered into a
 * ChainInfo. connectVertically splits the children into dependable ones, which form the row's
 * vertical edge, and independent ones, which are centered and hooked onto that edge. The block
 * reports itself as never horizontally dependable and refuses to join an outer horizontal chain.
 */
package com.squareup.ui.blueprint.core

import androidx.constraintlayout.widget.ConstraintSet
import com.squareup.ui.blueprint.core.mosaic.MosaicUpdateContext

/** Spreads it's children horizontally over the space available */
data class SpreadHorizontalBlock<P>(
  override val params: P,
  override val elements: MutableList<Block<LinearBlock.Params>> = mutableListOf()
): LinearBlock<P>() {

  /**
   * Holds one offset per child, taken from that child's params spacing, in element order. Reading
   * it before buildViews has set it throws UninitializedPropertyAccessException.
   */
  private lateinit var spacing: List<Int>

  /**
   * The block is vertically dependable if any child is, and the TOP and BOTTOM alignments below
   * require at least one such child.
   */
  override val dependableVertically get() = elements.any { it.dependableVertically }
  override val dependableHorizontally get() = false

  override fun buildViews(updateContext: MosaicUpdateContext, width: Int, height: Int) {
    val context = updateContext.constraintLayout.context
    spacing = elements.map { it.params.spacing.toOffset(context) }
    elements.forEach { it.buildViews(updateContext, width, height) }
  }

  override fun connectHorizontally(
    context: UpdateContext,
    previousIds: IdsAndMargins,
    align: HorizontalAlign
  ): IdsAndMargins {
    val chainInfo = ChainInfo()
    val previous = previousIds.asIdAndMargin(context)
    var margin = previous.margin
    // zip stops at the shorter sequence. Each child receives the running margin plus its own
    // spacing, and the margin it returns is passed on to the next child.
    elements.asSequence().zip(spacing.asSequence()).forEach { (element, spacing) ->
      margin = element.chainHorizontally(context, chainInfo, margin + spacing)
    }
    // Two or more ids form a spread chain from the previous side to the parent END, each with
    // weight 1.
    if (chainInfo.size > 1) {
      context.constraintSet.createHorizontalChainRtl(
          previous.id, previousIds.side,
          ConstraintSet.PARENT_ID, ConstraintSet.END,
          chainInfo.ids(),
          FloatArray(chainInfo.size, { 1f }),
          ConstraintSet.CHAIN_SPREAD
      )
      // The margins recorded in chainInfo are applied to each chained id's START side after the
      // chain is created.
      for (num in 0 until chainInfo.size) {
        val id = chainInfo.idAt(num)
        val chainMargin = chainInfo.marginAt(num)
        context.constraintSet.setMargin(id, ConstraintSet.START, chainMargin)
      }
    } else {
      // A single id is connected directly from its START to the previous side, using the first
      // recorded margin.
      context.constraintSet.connect(
          chainInfo.firstId(), ConstraintSet.START,
          previous.id, previousIds.side,
          chainInfo.marginAt(0))
    }
    // Later siblings attach to the END of the last id, carrying the margin left after the final
    // child.
    return IdAndMarginCollection(ConstraintSet.END, chainInfo.lastId(), margin)
  }

  override fun connectVertically(
    context: UpdateContext,
    previousIds: IdsAndMargins,
    align: VerticalAlign
  ): IdsAndMargins {
    when (align) {
      // Dependable children align their TOP with the previous edge and form the bottom edge that
      // is returned. Independent children are centered against the same previous edge.
      VerticalAlign.TOP -> {
        val previous = previousIds.asIdAndMargin(context)
        val dependableIds = IdAndMarginCollection(ConstraintSet.BOTTOM)
        val independentIds = IdAndMarginCollection(ConstraintSet.BOTTOM)
        elements.forEach {
          if (it.dependableVertically) {
            dependableIds += it.connectVertically(context, previous, VerticalAlign.TOP)
          } else {
            independentIds += it.connectVertically(context, previous, VerticalAlign.CENTER)
          }
        }

        require(dependableIds.isNotEmpty()) {
          "HorizontalBlock aligned TOP need to have at least one dependable item."
        }
        // Independent children are also connected to a hook built from the dependable bottoms for
        // the same side.
        if (independentIds.isNotEmpty()) {
          val bottomPrevious = dependableIds.asIdAndMargin(context)
          val hook = bottomPrevious.hookForTheSameSide(context, independentIds)
          independentIds.connectTo(hook, context)
        }
        return dependableIds
      }

      VerticalAlign.CENTER -> {
        val result = IdAndMarginCollection(ConstraintSet.BOTTOM)
        val previous = previousIds.asIdAndMargin(context)
        elements.forEach {
          result += it.connectVertically(context, previous, VerticalAlign.CENTER)
        }
        return result
      }

      // All tops are collected first, so the previous ids can be connected to the dependable tops
      // before any child connects its bottom.
      VerticalAlign.BOTTOM -> {
        val dependableTopIds = IdAndMarginCollection(ConstraintSet.TOP)
        val independentTopIds = IdAndMarginCollection(ConstraintSet.TOP)
        elements.forEach {
          if (it.dependableVertically) {
            dependableTopIds += it.topIds(context)
          } else {
            independentTopIds += it.topIds(context)
          }
        }
        require(dependableTopIds.isNotEmpty()) {
          "HorizontalBlock aligned BOTTOM need to have at least one dependable item."
        }
        val result = IdAndMarginCollection(ConstraintSet.BOTTOM)
        val bottomDependableIds = dependableTopIds.asIdAndMargin(context)
        previousIds.connectTo(bottomDependableIds, context)

        val independentPrevious = bottomDependableIds.hookForTheSameSide(context, independentTopIds)
        // Dependable children get an empty collection on the previous side, because the previous
        // ids were already connected to their tops above.
        val dependablePrevious = IdAndMarginCollection(previousIds.side)

        elements.forEach {
          if (it.dependableVertically) {
            result += it.connectVertically(context, dependablePrevious, VerticalAlign.BOTTOM)
          } else {
            result += it.connectVertically(context, independentPrevious, VerticalAlign.CENTER)
          }
        }
        return result
      }
    }
  }

  override fun chainVertically(
    context: UpdateContext,
    chainInfo: ChainInfo,
    previousMargin: Int
  ): Int = TODO("I owe you this one... probably need to copy from HorizontalBlock")

  /**
   * Only the first child supplies the start ids, so calling this on a block with no children
   * throws NoSuchElementException.
   */
  override fun startIds(context: UpdateContext): IdsAndMargins {
    return elements.first().startIds(context)
  }

  override fun topIds(context: UpdateContext): IdAndMarginCollection {
    val result = IdAndMarginCollection(ConstraintSet.TOP)
    elements.forEach {
      result += it.topIds(context)
    }
    return result
  }

  /**
   * This block builds its own chain in connectHorizontally, so it throws when asked to join
   * another horizontal chain.
   */
  override fun chainHorizontally(
    context: UpdateContext,
    chainInfo: ChainInfo,
    previousMargin: Int
  ): Int {
    throw UnsupportedOperationException("Spread horizontally cannot participate into an horizontal chain")
  }
}
