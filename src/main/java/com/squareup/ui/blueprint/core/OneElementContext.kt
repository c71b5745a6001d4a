/*
 * Holds the one Block added through this context and builds its params with paramsFactory; adding
 * a second block throws, and so does reading element before any block is added.
 */
package com.squareup.ui.blueprint.core

class OneElementContext<P>(val paramsFactory: () -> P): BlueprintContext<P> {
  private var elementOrNull: Block<P>? = null
  val element get() = elementOrNull ?: throw IllegalArgumentException("Element was not created.")

  override fun add(element: Block<P>) {
    if (elementOrNull == null) {
      elementOrNull = element
    } else {
      throw IllegalArgumentException("Cannot assign two elements.")
    }
  }

  override fun createBlockParams() = paramsFactory()
}
