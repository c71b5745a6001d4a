/*
 * Binds each real time-picker factory, workflow and launcher to its interface, contributed to the
 * logged-in scope.
 */
package com.squareup.time.pickers

import com.squareup.dagger.LoggedInScope
import dagger.Binds
import dagger.Module
import shadow.com.squareup.anvil.annotations.ContributesTo

@Module
@ContributesTo(LoggedInScope::class)
abstract class NativeTimePickerModule {

  @Binds abstract fun bindNativeTimePickerViewFactory(
    real: RealNativeTimePickerViewFactory
  ): NativeTimePickerViewFactory

  @Binds abstract fun bindNativeTimePickerWorkflow(
    real: RealNativeTimePickerWorkflow
  ): NativeTimePickerWorkflow

  /**
   * The nested RealLauncher class, not the workflow itself, is what satisfies LegacyHandleProvider
   * requests.
   */
  @Binds abstract fun bindNativeTimePickerWorkflowLauncher(
    real: RealNativeTimePickerWorkflow.RealLauncher
  ): NativeTimePickerWorkflow.LegacyHandleProvider
}
