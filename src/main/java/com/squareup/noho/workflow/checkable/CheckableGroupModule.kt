/*
 * Dagger module that binds each checkable-group interface to its Real implementation, so injecting
 * the interface supplies that class.
 */
package com.squareup.noho.workflow.checkable

import dagger.Binds
import dagger.Module

@Module
abstract class CheckableGroupModule {
  @Binds abstract fun bindViewFactory(
    implementation: RealCheckableGroupViewFactory
  ): CheckableGroupViewFactory

  @Binds abstract fun bindWorkflow(
    implementation: RealCheckableGroupWorkflow
  ): CheckableGroupWorkflow

  @Binds abstract fun bindCardWorkflow(
    implementation: RealCheckableGroupCardWorkflow
  ): CheckableGroupCardWorkflow
}
