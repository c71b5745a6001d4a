/*
 * Declares the contract for a date picker workflow that takes NativeDatePickerProps, emits
 * NativeDatePickerOutput and renders screens, along with bridges to the legacy workflow pool. A
 * legacy launcher and a handle provider let older code start it. The parceler lets a legacy handle
 * be saved in a Parcel and rebuilt from its props alone.
 */
package com.squareup.time.pickers

import android.os.Parcel
import kotlinx.android.parcel.Parceler
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.Workflow
import shadow.com.squareup.workflow.legacy.Screen
import shadow.com.squareup.workflow.legacy.WorkflowPool.Handle
import shadow.com.squareup.workflow.legacy.WorkflowPool.Launcher
import shadow.com.squareup.workflow.legacy.WorkflowPool.Type
import shadow.com.squareup.workflow.legacyintegration.LegacyState

/**
 * Use this interface to implement the native date picker in your app.
 */
interface NativeDatePickerWorkflow : Workflow<NativeDatePickerProps, NativeDatePickerOutput, Screen<*, *>> {
  fun asLegacyLauncher(): Launcher<LegacyState<NativeDatePickerProps, Screen<*, *>>, NativeDatePickerProps, NativeDatePickerOutput>

  interface LegacyHandleProvider {
    fun legacyHandle(input: NativeDatePickerProps): Handle<LegacyState<NativeDatePickerProps, Screen<*, *>>, NativeDatePickerProps, NativeDatePickerOutput>
  }

  /**
   * Only the handle's input props are written. The rebuilt handle gets an empty snapshot, so no
   * other state is carried across.
   */
  object NativeDatePickerWorkflowParceler : Parceler<Handle<LegacyState<NativeDatePickerProps, Screen<*, *>>, in NativeDatePickerProps, out NativeDatePickerOutput>> {
    override fun Handle<LegacyState<NativeDatePickerProps, Screen<*, *>>, in NativeDatePickerProps, out NativeDatePickerOutput>.write(
      parcel: Parcel,
      flags: Int
    ) = parcel.writeParcelable(this.state.input, flags)

    /**
     * Reading expects the props written by write. A null value throws at the non-null assertion.
     */
    override fun create(parcel: Parcel): Handle<LegacyState<NativeDatePickerProps, Screen<*, *>>, NativeDatePickerProps, NativeDatePickerOutput> {
      return Handle(
          Type(LegacyState::class, NativeDatePickerProps::class, NativeDatePickerOutput::class)
              .makeWorkflowId(""),
          LegacyState(
              parcel.readParcelable<NativeDatePickerProps>(
                  NativeDatePickerProps::class.java.classLoader
              )!!,
              snapshot = Snapshot.EMPTY
          )
      )
    }
  }
}
