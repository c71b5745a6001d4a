/*
 * Dagger module, contributed to ActivityScope, binding the Real implementations to the
 * ManualCardEntryViewFactory and ManualCardEntryWorkflow interfaces so consumers inject only the
 * interfaces.
 */
package com.squareup.checkoutflow.core.manualcardentry

import com.squareup.dagger.ActivityScope
import dagger.Binds
import dagger.Module
import shadow.com.squareup.anvil.annotations.ContributesTo

@Module
@ContributesTo(ActivityScope::class)
internal abstract class ManualCardEntryModule {
  @Binds @PublishedApi internal abstract fun provideManualCardEntryViewFactory(factory: RealManualCardEntryViewFactory): ManualCardEntryViewFactory
  @Binds @PublishedApi internal abstract fun bindManualCardEntryWorkflow(workflow: RealManualCardEntryWorkflow): ManualCardEntryWorkflow
}
