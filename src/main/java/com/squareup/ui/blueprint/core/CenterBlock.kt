/*
 * Centers one nested element on one or both axes inside a ConstraintLayout ConstraintSet. Views
 * are built first, and then the connect and chain calls place them. In CENTER alignment, connect
 * asks the element to add its ids to a ChainInfo and ties them into a packed chain that runs to
 * the parent's end or bottom. When this block is itself chained, it puts a zero-size-on-that-axis
 * helper view into the outer chain and centers the element inside that helper. The helper id is
 * kept on the instance, so later passes reuse the same helper view.
 */
package com.squareup.ui.blueprint.core

import android.view.View.NO_ID
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.CHAIN_PACKED
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.constraintlayout.widget.ConstraintSet.WRAP_CONTENT
import com.squareup.ui.blueprint.core.mosaic.MosaicUpdateContext

/**
 * Block that centers a single element either horizontally, vertically, or both.
 */
data class CenterBlock<P>(
  override val params: P,
  val type: Type,
  private var initialElement: Block<Unit>? = null
) : Block<P>(),
    BlueprintContext<Unit> {

  /**
   * Stays NO_ID until a chain call first needs the helper view.
   */
  private var helperViewId = NO_ID

  override fun createBlockParams() {
    // Nop, not needed / allowed
  }

  /**
   * Reading this before add has been called throws, so an element must be added first.
   */
  private val element: Block<Unit> get() = initialElement!!

  override val dependableVertically = false
  override val dependableHorizontally = false

  /**
   * The cast only runs after the super check has found the same class, and the check also compares
   * the type and the nested element's layout.
   */
  override fun isSameLayoutAs(block: Block<*>): Boolean =
    super.isSameLayoutAs(block) &&
        (block as CenterBlock<*>).let {
          this.type == it.type &&
              this.element.isSameLayoutAs(it.element)
        }

  /**
   * Only one element is held, so a second add replaces the first.
   */
  override fun add(element: Block<Unit>) {
    this.initialElement = element
  }

  /**
   * On each centered axis the element is asked to wrap its content rather than fill the proposed
   * size, which leaves room for the chain to center it.
   */
  override fun buildViews(
    updateContext: MosaicUpdateContext,
    width: Int,
    height: Int
  ) =
    element.buildViews(
        updateContext = updateContext,
        width = if (type.horizontally) WRAP_CONTENT else width,
        height = if (type.vertically) WRAP_CONTENT else height
    )

  override fun connectHorizontally(
    context: UpdateContext,
    previousIds: IdsAndMargins,
    align: HorizontalAlign
  ): IdsAndMargins {
    // If this isn't a horizontal centering, defer to the element.
    if (!type.horizontally) {
      return element.connectHorizontally(context, previousIds, align)
    } else {
      // START and END alignment pass straight through to the element; only CENTER builds a chain.
      return when (align) {
        HorizontalAlign.START, HorizontalAlign.END ->
          element.connectHorizontally(context, previousIds, align)
        HorizontalAlign.CENTER -> {
          val chainInfo = ChainInfo()
          val inputIdAndMargin = previousIds.asIdAndMargin(context)
          val centerIdsAndMargins = element.chainHorizontally(
              context,
              chainInfo,
              inputIdAndMargin.margin
          )

          // With two or more ids a packed chain is made, running from the previous anchor to the
          // parent's end, so the members stay together and are centered in that span.
          if (chainInfo.size > 1) {
            context.constraintSet.createHorizontalChainRtl(
                /*leftId*/inputIdAndMargin.id,
                /*leftSide*/previousIds.side,
                /*rightId*/PARENT_ID,
                /*rightSide*/END,
                /*chainIds*/chainInfo.ids(),
                /*weights*/null,
                /*style*/CHAIN_PACKED
            )

            // The chain call takes no margins, so each member's start margin is set here from the
            // value ChainInfo recorded for it.
            for (i in 0 until chainInfo.size) {
              val id = chainInfo.idAt(i)
              val margin = chainInfo.marginAt(i)
              context.constraintSet.setMargin(id, START, margin)
            }
          } else {
            // With a single id there is nothing to chain, so its start is tied directly to the
            // previous anchor.
            context.constraintSet.connect(
                /*firstId*/chainInfo.firstId(),
                /*firstSide*/START,
                /*secondId*/inputIdAndMargin.id,
                /*secondSide*/previousIds.side,
                /*margin*/chainInfo.marginAt(0)
            )
          }

          // The next block connects to the end of the last chained id, using the leftover margin
          // that the element's chain call returned.
          return IdAndMarginCollection(
              side = END,
              id = chainInfo.lastId(),
              margin = centerIdsAndMargins
          )
        }
      }
    }
  }

  /**
   * Mirrors connectHorizontally, with TOP and BOTTOM in place of START and END and a vertical
   * chain.
   */
  override fun connectVertically(
    context: UpdateContext,
    previousIds: IdsAndMargins,
    align: VerticalAlign
  ): IdsAndMargins {
    // If this isn't vertical centering, defer to the element.
    if (!type.vertically) {
      return element.connectVertically(context, previousIds, align)
    } else {
      return when (align) {
        VerticalAlign.TOP, VerticalAlign.BOTTOM ->
          element.connectVertically(context, previousIds, align)
        VerticalAlign.CENTER -> {
          val chainInfo = ChainInfo()
          val inputIdAndMargin = previousIds.asIdAndMargin(context)
          val centerIdsAndMargins = element.chainVertically(
              context,
              chainInfo,
              inputIdAndMargin.margin
          )

          if (chainInfo.size > 1) {
            context.constraintSet.createVerticalChain(
                /*topId*/inputIdAndMargin.id,
                /*topSide*/previousIds.side,
                /*bottomId*/PARENT_ID,
                /*bottomSide*/BOTTOM,
                /*chainIds*/chainInfo.ids(),
                /*weights*/null,
                /*style*/CHAIN_PACKED
            )

            for (i in 0 until chainInfo.size) {
              val id = chainInfo.idAt(i)
              val margin = chainInfo.marginAt(i)
              context.constraintSet.setMargin(id, TOP, margin)
            }
          } else {
            context.constraintSet.connect(
                /*firstId*/chainInfo.firstId(),
                /*firstSide*/TOP,
                /*secondId*/inputIdAndMargin.id,
                /*secondSide*/previousIds.side,
                /*margin*/chainInfo.marginAt(0)
            )
          }

          return IdAndMarginCollection(
              side =
                  BOTTOM,
              id = chainInfo.lastId(),
              margin = centerIdsAndMargins
          )
        }
      }
    }
  }

  override fun topIds(context: UpdateContext): IdsAndMargins = element.topIds(context)

  override fun startIds(context: UpdateContext): IdsAndMargins = element.startIds(context)

  override fun chainHorizontally(
    context: UpdateContext,
    chainInfo: ChainInfo,
    previousMargin: Int
  ): Int {
    if (!type.horizontally) {
      return element.chainHorizontally(context, chainInfo, previousMargin)
    }

    // When this block is a member of an outer chain, the helper view stands in for the element in
    // that chain.
    createHelperViewIfNeeded(context)

    // Set width to 0
    context.constraintSet.constrainWidth(helperViewId, 0)

    // The helper's START is the anchor, so the element is centered from the helper's start to the
    // helper's end.
    val helperViewIdAndMargin = IdAndMargin(helperViewId, START, 0)
    val centerIdsAndMargins = element.connectHorizontally(
        context,
        helperViewIdAndMargin,
        HorizontalAlign.CENTER
    )
    // Ties the element's trailing edge to the helper's END, which closes the span that the element
    // is centered in.
    centerIdsAndMargins.connectTo(helperViewId, END, 0, context)

    // add it to the chain
    chainInfo.add(helperViewId, previousMargin)

    // The previous margin is taken by the helper view
    return 0
  }

  override fun chainVertically(
    context: UpdateContext,
    chainInfo: ChainInfo,
    previousMargin: Int
  ): Int {
    if (!type.vertically) {
      return element.chainVertically(context, chainInfo, previousMargin)
    }

    createHelperViewIfNeeded(context)

    // Set height to 0
    context.constraintSet.constrainHeight(helperViewId, 0)

    // This is the same helper scheme as chainHorizontally, on the vertical axis.
    val helperViewIdAndMargin = IdAndMargin(helperViewId, TOP, 0)
    val centerIdsAndMargins = element.connectVertically(
        context,
        helperViewIdAndMargin,
        VerticalAlign.CENTER
    )
    centerIdsAndMargins.connectTo(helperViewId, BOTTOM, 0, context)

    // add it to the chain
    chainInfo.add(helperViewId, previousMargin)

    // The previous margin is taken by the helper view
    return 0
  }

  /**
   * The helper is created once per instance and starts at 1×1. Each chain call then sets the axis
   * being centered to 0, so with BOTH the size on an axis that was never chained stays 1.
   */
  private fun createHelperViewIfNeeded(context: UpdateContext) {
    if (helperViewId == NO_ID) {
      helperViewId = context.generateViewId()
      context.createView(helperViewId)
      context.constraintSet.constrainWidth(helperViewId, 1)
      context.constraintSet.constrainHeight(helperViewId, 1)
    }
  }

  /**
   * Each entry sets which axes are centered; on an axis that is not centered, every call is handed
   * straight to the element.
   */
  enum class Type(val horizontally: Boolean, val vertically: Boolean) {
    HORIZONTALLY(true, false),
    VERTICALLY(false, true),
    BOTH(true, true)
  }
}
