/*
 * Holds the dispatchers that the module hands out. Both main variants come from one
 * Dispatchers.Main instance.
 */
package com.squareup.thread

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher

/**
 * Contains the core dispatchers.
 */
object CoroutineDispatchers {

  private val mainHandlerDispatcher: MainCoroutineDispatcher = Dispatchers.Main

  val main: CoroutineDispatcher = mainHandlerDispatcher

  /**
   * The immediate variant runs work at once when already on the main thread instead of posting it,
   * unlike main.
   */
  val mainImmediate: CoroutineDispatcher = mainHandlerDispatcher.immediate
  /**
   * io and computation are getters, so they read Dispatchers on each access rather than storing a
   * field.
   */
  val io: CoroutineDispatcher get() = Dispatchers.IO
  val computation: CoroutineDispatcher get() = Dispatchers.Default // (CPU-bound work)
}
