/*
 * Dagger bindings that supply AuthorizationProcessingDataWorkflow and
 * CaptureProcessingDataWorkflow wherever their interfaces are injected; both have @Inject
 * constructors, so no provider bodies are needed.
 */
package com.squareup.checkoutflow.core.networkprocessing

import dagger.Binds
import dagger.Module
import kotlin.PublishedApi

@Module
internal abstract class CoreNetworkProcessingModule {

  @Binds
  @PublishedApi
  abstract fun provideAuthorizationDataWorkflow(
    workflow: AuthorizationProcessingDataWorkflow
  ): AuthorizationDataWorkflow

  @Binds
  @PublishedApi
  abstract fun provideCaptureDataWorkflow(
    workflow: CaptureProcessingDataWorkflow
  ): CaptureDataWorkflow
}
