package com.squareup.ui.blueprint.core

import com.squareup.ui.resources.DimenModel
import com.squareup.ui.resources.dp

/**
 * Co-locates child elements on a line, and optionally extends the last to the end of the row or
 * column. Padding can be applied as a spacer between elements.
 */
abstract class LinearBlock<P> : Block<P>(), BlueprintContext<LinearBlock.Params> {

  protected abstract val elements: MutableList<Block<Params>>

  data class Params(
    /** See [fill]. */
    var extend: Boolean = false,
    /** Set by the [definesSize] extension. */
    var definesSize: Boolean = false,
    /** See [spacing]. */
    internal var spacing: DimenModel = 0.dp
  )

  private var currentSpacing: DimenModel = 0.dp

  override fun createBlockParams(): Params = Params()

  override fun isSameLayoutAs(block: Block<*>): Boolean {
    if (!super.isSameLayoutAs(block)) return false

    val other = block as LinearBlock<*>
    // Sizes are checked first because zip stops at the shorter list.
    return elements.size == other.elements.size &&
        elements.asSequence()
            .zip(other.elements.asSequence())
            .all { (lhs, rhs) -> lhs.isSameLayoutAs(rhs) }
  }

  /**
   * Sets the spacing applied to the next child added.
   */
  fun spacing(value: DimenModel) {
    currentSpacing = value
  }

  override fun add(element: Block<Params>) {
    // The pending spacing applies only to this child. It is reset so later children get no spacing
    // unless spacing is called again.
    element.params.spacing = currentSpacing
    elements += element
    currentSpacing = 0.dp
  }

  /**
   * In this linear context, runs the given [block] to convert the
   * extension lambda into a logical code block. Sets [Params.extend]
   * to indicate that the resulting Block(s) should be extended in the
   * current flow.
   */
  fun extend(block: BlueprintContext<Params>.() -> Unit) {
    (object : BlueprintContext<Params> {
      // Goes through the outer add so pending spacing still applies to extended children.
      override fun add(element: Block<Params>) {
        this@LinearBlock.add(element)
      }

      override fun createBlockParams(): Params =
        this@LinearBlock.createBlockParams().apply { extend = true }
    }).block()
  }

  // <editor-fold desc="Rendering implementation">
  override fun children() = elements.asSequence()

  /**
   * A non-null string reports the problem, and null means valid.
   */
  override fun check(): String? =
    if (elements.isEmpty()) "${javaClass.simpleName} cannot be empty." else null
  // </editor-fold>
}
