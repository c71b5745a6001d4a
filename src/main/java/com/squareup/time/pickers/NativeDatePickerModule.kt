/*
 * Registers the native date-picker bindings in LoggedInScope through Anvil. It maps the launcher,
 * workflow and view-factory interfaces to their Real implementations, so callers depend only on
 * the interfaces.
 */
package com.squareup.time.pickers

import com.squareup.dagger.LoggedInScope

import dagger.Binds
import dagger.Module

import shadow.com.squareup.anvil.annotations.ContributesTo

@Module
@ContributesTo(LoggedInScope::class)
abstract class NativeDatePickerModule {

  /**
   * Expose the ability to start the Workflow.
   */
  @Binds
  abstract fun bindNativeDatePickerWorkflowLauncher(
    bridge: RealNativeDatePickerWorkflow.RealLauncher
  ): NativeDatePickerWorkflow.LegacyHandleProvider

  @Binds
  abstract fun bindNativeDatePickerWorkflow(
    workflow: RealNativeDatePickerWorkflow
  ): NativeDatePickerWorkflow

  @Binds
  abstract fun bindNativeDatePickerViewFactory(
    factory: RealNativeDatePickerViewFactory
  ): NativeDatePickerViewFactory
}
