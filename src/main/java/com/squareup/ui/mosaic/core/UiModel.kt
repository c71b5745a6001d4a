package com.squareup.ui.mosaic.core

import android.content.Context

/**
 * A [UiModel] is a declarative description of a view element.
 * It holds its [params] and creates the [ViewRef] that binds them.
 */
public abstract class UiModel<P : Any> : Debuggable {

  // Public API ------------------------------------------------------------------------------------

  public var id: Int = 0

  public abstract val params: P
  public abstract fun createViewRef(context: Context): ViewRef<*, *>

  /**
   * Gives access to [params] to code that is generic over any [UiModel] subtype.
   */
  public inline fun <R> params(block: P.() -> R): R = block(params)

  /**
   * Defaults to the runtime class name. Subclasses can override it to include their params.
   */
  override fun debugString(context: Context): String {
    return javaClass.simpleName
  }

  /**
   * Defines the children of this UiModel, if any, for debugging purposes. Should return a
   * sequence of all props passed to constructor which are UiModel instances.
   */
  public open fun children(): Sequence<UiModel<*>> = emptySequence()

  /**
   * Debug traversal only reaches what children() yields, so nested models left out of it are never
   * visited.
   */
  override fun forDebuggableChildren(block: Debuggable.() -> Unit) {
    children().forEach(block)
  }

  /**
   * Reports no problem by default. Subclasses may override it to return a message.
   */
  override fun check(): String? {
    return null
  }
}
