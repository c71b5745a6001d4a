/*
 * Dagger module, added to the activity scope, that maps two interfaces to their concrete classes.
 */
package com.squareup.checkoutflow.separatetender

import com.squareup.dagger.ActivityScope
import dagger.Binds
import dagger.Module
import shadow.com.squareup.anvil.annotations.ContributesTo

@ContributesTo(ActivityScope::class)
@Module
abstract class SeparateTenderModule {
  @Binds
  abstract fun bindSeparateTenderWorkflow(
    workflow: RealSeparateTenderV2Workflow
  ): SeparateTenderV2Workflow

  @Binds
  abstract fun bindSeparateTenderViewFactory(
    factory: RealSeparateTenderViewFactory
  ): SeparateTenderViewFactory
}
