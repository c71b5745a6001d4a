/*
 * A Dagger module that binds the Real screen workflow and view factory to their interfaces. It
 * also includes CoreNetworkProcessingModule, which brings in the bindings from the core processing
 * package.
 */
package com.squareup.checkoutflow.core.networkprocessingui

import com.squareup.checkoutflow.core.networkprocessing.CoreNetworkProcessingModule
import dagger.Binds
import dagger.Module
import kotlin.PublishedApi

@Module(includes = [CoreNetworkProcessingModule::class])
public abstract class NetworkProcessingModule {
  @Binds
  @PublishedApi
  internal abstract fun bindNetworkProcessingScreenWorkflow(
    workflow: RealNetworkProcessingScreenWorkflow
  ): NetworkProcessingScreenWorkflow

  @Binds
  @PublishedApi
  internal abstract fun bindNetworkProcessingViewFactory(
    factory: RealNetworkProcessingViewFactory
  ): NetworkProcessingViewFactory
}
