/*
 * Declares the time-picker workflow contract and the bridges that let it run through the legacy
 * workflow pool. LegacyHandleProvider builds a pool handle from props, and asLegacyLauncher
 * exposes the launcher that runs it. The parceler saves a handle as just its props. Restoring
 * rebuilds a handle around those props, so any other workflow state is lost across a parcel round
 * trip.
 */
package com.squareup.time.pickers

import android.os.Parcel
import kotlinx.android.parcel.Parceler
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.Workflow
import shadow.com.squareup.workflow.legacy.Screen
import shadow.com.squareup.workflow.legacy.WorkflowPool
import shadow.com.squareup.workflow.legacyintegration.LegacyState
import kotlin.reflect.KClass

interface NativeTimePickerWorkflow :
    Workflow<NativeTimePickerProps, NativeTimePickerOutput, Screen<*, *>> {

  interface LegacyHandleProvider {

    fun legacyHandle(
      props: NativeTimePickerProps
    ): WorkflowPool.Handle<LegacyState<NativeTimePickerProps, Screen<*, *>>, NativeTimePickerProps,
        NativeTimePickerOutput>
  }

  fun asLegacyLauncher(): WorkflowPool.Launcher<LegacyState<NativeTimePickerProps, Screen<*, *>>,
      NativeTimePickerProps, NativeTimePickerOutput>

  object NativeTimePickerWorkflowParceler :
      Parceler<WorkflowPool.Handle<LegacyState<NativeTimePickerProps, Screen<*, *>>,
          NativeTimePickerProps, NativeTimePickerOutput>> {

    @Suppress("UNCHECKED_CAST")
    override fun create(parcel: Parcel): WorkflowPool.Handle<LegacyState<NativeTimePickerProps,
        Screen<*, *>>, NativeTimePickerProps, NativeTimePickerOutput> {
      // The parcel must hold non-null props, since the non-null assertion throws otherwise.
      val props = parcel.readParcelable<NativeTimePickerProps>(
          NativeTimePickerProps::class.java.classLoader
      )!!
      // Handles restored from a parcel carry an empty workflow id and snapshot.
      val id = WorkflowPool.Type(
          LegacyState::class as KClass<LegacyState<NativeTimePickerProps, Screen<*, *>>>,
          NativeTimePickerProps::class,
          NativeTimePickerOutput::class
      ).makeWorkflowId("")
      return WorkflowPool.Handle(id,
          LegacyState<NativeTimePickerProps, Screen<*, *>>(props, snapshot = Snapshot.EMPTY))
    }

    override fun WorkflowPool.Handle<LegacyState<NativeTimePickerProps,
        Screen<*, *>>, NativeTimePickerProps, NativeTimePickerOutput>.write(parcel: Parcel, flags: Int
    ) {
      // Only the input props are written, which is exactly what create reads back.
      parcel.writeParcelable(state.input, flags)
    }
  }
}
