/*
 * Dagger module that satisfies each PIN pad interface with its Real implementation.
 */
package com.squareup.pinpad.dialog

import dagger.Binds
import dagger.Module
import kotlin.PublishedApi

@Module
abstract class PinPadWorkflowModule {
  @Binds @PublishedApi internal abstract fun RealPinPadWorkflowRunner.bindPinPadWorkflowRunner(): PinPadWorkflowRunner

  @Binds @PublishedApi internal abstract fun RealPinPadWorkflow.bindPinPadWorkflow(): PinPadWorkflow

  @Binds @PublishedApi internal abstract fun RealPinPadViewFactory.bindPinPadViewFactory(): PinPadViewFactory
}
