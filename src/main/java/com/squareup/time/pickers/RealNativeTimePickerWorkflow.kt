/*
 * Shows a native time-picker dialog from the given props and converts its cancel or
 * hour-and-minute callbacks into workflow outputs. The rendered screen's callbacks send Actions to
 * the action sink, and applying an Action sets a Selected output with the time or a Canceled
 * output. No state is kept between renders. The legacy launcher renders on the main dispatcher,
 * and RealLauncher creates a pool handle whose initial state holds only the props.
 */
package com.squareup.time.pickers

import com.squareup.thread.Main
import kotlinx.coroutines.CoroutineDispatcher
import org.threeten.bp.LocalTime
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.StatelessWorkflow
import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow.legacy.Screen
import shadow.com.squareup.workflow.legacy.WorkflowPool
import shadow.com.squareup.workflow.legacy.asLegacyScreen
import shadow.com.squareup.workflow.legacyintegration.LegacyState
import shadow.com.squareup.workflow.legacyintegration.createLegacyLauncher
import javax.inject.Inject
import kotlin.reflect.KClass

class RealNativeTimePickerWorkflow @Inject constructor(
  @Main private val mainDispatcher: CoroutineDispatcher
) : StatelessWorkflow<
    NativeTimePickerProps,
    NativeTimePickerOutput,
    Screen<*, *>>(),
  NativeTimePickerWorkflow {

  /**
   * These actions have a Nothing state type, so they only emit output.
   */
  sealed class Action : WorkflowAction<Nothing, NativeTimePickerOutput> {
    data class Selected(val localTime: LocalTime) : Action()
    object Canceled : Action()

    override fun WorkflowAction.Updater<Nothing, NativeTimePickerOutput>.apply() {
      /**
       * Inside this extension, the action is reached as this@Action because `this` refers to the
       * updater.
       */
      when (this@Action) {
        is Selected -> setOutput(NativeTimePickerOutput.Selected(this@Action.localTime))
        Canceled -> setOutput(NativeTimePickerOutput.Canceled)
      }
    }
  }

  /**
   * LocalTime.of(hour, minute) sets seconds to zero. It throws DateTimeException unless hour is 0
   * to 23 and minute is 0 to 59, so for example 14 and 5 become 14:05.
   */
  override fun render(
    props: NativeTimePickerProps,
    context: RenderContext<Nothing, NativeTimePickerOutput>
  ) = NativeTimePickerDialogScreen(
    props = props,
    onCancel = { context.actionSink.send(Action.Canceled) },
    onChange = { hour, minute ->
      val time = LocalTime.of(hour, minute)
      context.actionSink.send(Action.Selected(time))
    }
  ).asLegacyScreen()

  /**
   * Render passes are dispatched on the dispatcher injected under the Main qualifier.
   */
  override fun asLegacyLauncher() =
    createLegacyLauncher(
        workflow = this,
        renderDispatcher = mainDispatcher
    )

  class RealLauncher @Inject constructor() : NativeTimePickerWorkflow.LegacyHandleProvider {
    override fun legacyHandle(
      nativeTimePickerProps: NativeTimePickerProps
    ): WorkflowPool.Handle<LegacyState<NativeTimePickerProps, Screen<*, *>>, NativeTimePickerProps, NativeTimePickerOutput> {
      // The unchecked cast gives the raw LegacyState class its type arguments. Generics are erased
      // at runtime, so the cast only matters at compile time.
      @Suppress("UNCHECKED_CAST")
      val id = WorkflowPool.Type(
          LegacyState::class as KClass<LegacyState<NativeTimePickerProps, Screen<*, *>>>,
          NativeTimePickerProps::class,
          NativeTimePickerOutput::class
      ).makeWorkflowId("")
      // The handle starts with the props and a null rendering, because no screen exists before the
      // first render.
      return WorkflowPool.Handle(
          id,
          LegacyState<NativeTimePickerProps, Screen<*, *>>(nativeTimePickerProps, rendering = null)
      )
    }
  }
}
