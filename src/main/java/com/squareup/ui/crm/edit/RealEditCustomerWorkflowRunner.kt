/*
 * Runs the edit-customer workflow inside the POS container. Screens the workflow emits are pushed
 * onto the container's stack, and its result ends the flow.
 */
package com.squareup.ui.crm.edit

import com.squareup.container.DynamicPropsWorkflowV2Runner
import com.squareup.ui.main.PosContainer
import javax.inject.Inject
import shadow.com.squareup.mortar.subscribeWith
import shadow.mortar.MortarScope

class RealEditCustomerWorkflowRunner @Inject constructor(
  viewFactory: EditCustomerViewFactory,
  override val workflow: EditCustomerWorkflow,
  private val container: PosContainer
) : DynamicPropsWorkflowV2Runner<EditCustomerProps, EditCustomerOutput>(
    EditCustomerWorkflowRunner.NAME,
    container.nextHistory(),
    viewFactory
), EditCustomerWorkflowRunner {

  override fun onEnterScope(newScope: MortarScope) {
    super.onEnterScope(newScope)

    onUpdateScreens()
        .subscribeWith(newScope) { keys ->
          container.pushStack(keys)
        }

    onResult()
        .subscribeWith(newScope) {
          // Any result closes the flow: its value is ignored, and the container navigates back
          // past EditCustomerScope.
          container.goBackPast(EditCustomerScope::class.java)
        }
  }

  override fun start(initialProps: EditCustomerProps) {
    setProps(initialProps)
    ensureWorkflow()
  }
}
