/*
 * Maps the @Rpc, @Main, @Main.Posted and @Computation qualifiers to dispatchers from
 * CoroutineDispatchers, and binds each again as a CoroutineContext under the same qualifier so
 * either type can be injected. @FileThread gets only a dispatcher, taken from an injected
 * CoroutineFileDispatcher. The companion object holds the @Provides methods and the app-scoped
 * global scope.
 */
package com.squareup.thread

import com.squareup.dagger.AppScope
import com.squareup.dagger.SingleIn
import dagger.Binds
import dagger.Module
import dagger.Provides
import kotlin.PublishedApi
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

/**
 * Provides the app's coroutine dispatchers, their [CoroutineContext] bindings and the global
 * [CoroutineScope].
 */
@Module
public abstract class CoroutineDispatcherModule {

  /**
   * A binding hands back the dispatcher object itself, so the context and the dispatcher under one
   * qualifier are the same instance.
   */
  @Binds
  @PublishedApi
  @Rpc
  internal abstract fun bindRpcContext(@Rpc rpc: CoroutineDispatcher): CoroutineContext

  @Binds
  @PublishedApi
  @Main
  internal abstract fun bindMainContext(@Main main: CoroutineDispatcher): CoroutineContext

  @Binds
  @PublishedApi
  @Main.Posted
  internal abstract fun bindMainPostedContext(
    @Main.Posted mainPosted: CoroutineDispatcher
  ): CoroutineContext

  @Binds
  @PublishedApi
  @Computation
  internal abstract fun bindComputationContext(
    @Computation computation: CoroutineDispatcher
  ): CoroutineContext

  @Module
  public companion object {

    /**
     * A SupervisorJob is given, so a failing child does not cancel this app-wide scope.
     */
    @Provides @SingleIn(AppScope::class) @GlobalScope
    public fun provideCoroutineScope(@Main dispatcher: CoroutineDispatcher): CoroutineScope {
      // The scope is built on the @Main dispatcher, which is the immediate variant, so launches
      // made on the main thread can start without being posted first.
      return CoroutineScope(SupervisorJob() + dispatcher)
    }

    @JvmStatic
    @Provides
    @PublishedApi
    @Rpc
    internal fun provideRpcDispatcher(): CoroutineDispatcher = CoroutineDispatchers.io

    @JvmStatic
    @Provides
    @PublishedApi
    @Main
    internal fun provideMainDispatcher(): CoroutineDispatcher = CoroutineDispatchers.mainImmediate

    @JvmStatic
    @Provides
    @PublishedApi
    @Main.Posted
    internal fun provideMainPostedDispatcher(): CoroutineDispatcher = CoroutineDispatchers.main

    @JvmStatic
    @Provides
    @PublishedApi
    @Computation
    internal fun provideComputationDispatcher(): CoroutineDispatcher =
      CoroutineDispatchers.computation

    @JvmStatic
    @Provides
    @PublishedApi
    @FileThread
    internal fun provideFileThreadDispatcher(
      fileDispatchers: CoroutineFileDispatcher
    ): CoroutineDispatcher {
      return fileDispatchers.file
    }
  }
}
