/*
 * Shows a native date-picker dialog from the given props and turns its cancel or date-change
 * callbacks into workflow outputs. Each render builds the dialog screen with two callbacks. Each
 * callback sends an Action to the context's action sink, and applying that Action sets the
 * matching output. The workflow holds no state of its own. The legacy launcher renders it on the
 * main dispatcher, and RealLauncher creates a pool handle whose state starts with the props and no
 * rendering.
 */
package com.squareup.time.pickers

import com.squareup.thread.Main
import kotlinx.coroutines.CoroutineDispatcher
import org.threeten.bp.LocalDate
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

class RealNativeDatePickerWorkflow @Inject constructor(
  @Main private val mainDispatcher: CoroutineDispatcher
) : StatelessWorkflow<
    NativeDatePickerProps,
    NativeDatePickerOutput,
    Screen<*, *>>(),
  NativeDatePickerWorkflow {

  /**
   * The state type is Nothing, so these actions can only emit output and never change state.
   */
  sealed class Action : WorkflowAction<Nothing, NativeDatePickerOutput> {
    data class Selected(val localDate: LocalDate) : Action()
    object Canceled : Action()

    override fun WorkflowAction.Updater<Nothing, NativeDatePickerOutput>.apply() {
      /**
       * Inside the Updater extension, plain `this` is the updater, so the action itself has to be
       * reached through this@Action.
       */
      when (this@Action) {
        is Selected -> setOutput(NativeDatePickerOutput.Selected(this@Action.localDate))
        Canceled -> setOutput(NativeDatePickerOutput.Canceled)
      }
    }
  }

  /**
   * The dialog reports months counting from zero and days counting from one, so the month is
   * shifted by one: month 0 becomes 1 (January) and the day passes through unchanged. LocalDate.of
   * throws DateTimeException if the combination is not a real date.
   */
  override fun render(
    props: NativeDatePickerProps,
    context: RenderContext<Nothing, NativeDatePickerOutput>
  ) = NativeDatePickerDialogScreen(
      props = props,
      onCancel = { context.actionSink.send(Action.Canceled) },
      onChange = { year, monthJanZero, dayOfMonthOneIndex ->
        val date = LocalDate.of(year, monthJanZero + 1, dayOfMonthOneIndex)
        context.actionSink.send(Action.Selected(date))
      }
  ).asLegacyScreen()

  /**
   * Render passes run on the dispatcher injected under the Main qualifier.
   */
  override fun asLegacyLauncher() =
    createLegacyLauncher(
        workflow = this,
        renderDispatcher = mainDispatcher
    )

  class RealLauncher @Inject constructor() : NativeDatePickerWorkflow.LegacyHandleProvider {
    override fun legacyHandle(
      nativeDatePickerProps: NativeDatePickerProps
    ): WorkflowPool.Handle<LegacyState<NativeDatePickerProps, Screen<*, *>>, NativeDatePickerProps, NativeDatePickerOutput> {
      // LegacyState::class has no type arguments, so casting it to the parameterized KClass is
      // unchecked. Generics are erased at runtime, so the cast has no effect when the code runs.
      @Suppress("UNCHECKED_CAST")
      val id = WorkflowPool.Type(
          LegacyState::class as KClass<LegacyState<NativeDatePickerProps, Screen<*, *>>>,
          NativeDatePickerProps::class,
          NativeDatePickerOutput::class
      ).makeWorkflowId("")
      // The initial state carries the props and a null rendering, so no screen exists until the
      // workflow first renders.
      return WorkflowPool.Handle(
          id,
          LegacyState<NativeDatePickerProps, Screen<*, *>>(nativeDatePickerProps, rendering = null)
      )
    }
  }
}
