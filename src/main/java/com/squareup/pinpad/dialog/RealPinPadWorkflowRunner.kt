/*
 * Runs the PIN pad workflow for one activity scope. Callers supply props through startWorkflow,
 * and every screen update the workflow emits is pushed onto the container's stack.
 */
package com.squareup.pinpad.dialog

import com.squareup.container.DynamicPropsWorkflowV2Runner
import com.squareup.dagger.ActivityScope
import com.squareup.dagger.SingleIn
import com.squareup.ui.main.PosContainer
import javax.inject.Inject
import shadow.com.squareup.mortar.subscribeWith
import shadow.mortar.MortarScope

@SingleIn(ActivityScope::class)
class RealPinPadWorkflowRunner @Inject constructor(
  private val workflow: PinPadWorkflow,
  viewFactory: PinPadViewFactory,
  private val container: PosContainer
) : DynamicPropsWorkflowV2Runner<PinPadProps, PinPadOutput>(
    PinPadWorkflowRunner.NAME,
    container.nextHistory(),
    viewFactory,
    false
), PinPadWorkflowRunner {

  override fun getWorkflow(): PinPadWorkflow = workflow

  override fun onEnterScope(newScope: MortarScope) {
    super.onEnterScope(newScope)
    // The subscription is bound to newScope, so updates reach the container only while that scope
    // is active.
    onUpdateScreens()
        .subscribeWith(newScope, container::pushStack)
  }

  /**
   * Props are set before the start or restart call that follows.
   */
  override fun startWorkflow(props: PinPadProps) {
    setProps(props)
    startOrRestart()
  }
}
