/*
 * Holds the workflow so that each invokeSuspend call tells the workflow's group loader to refresh.
 */
package com.squareup.ui.crm.edit

import shadow.com.squareup.workflow.RenderContext

/**
 * Refreshes the group loader.
 */
internal class RefreshGroupLoader(
  private val workflow: RealEditCustomerWorkflow,
  state: EditCustomerState,
  context: RenderContext<EditCustomerState, EditCustomerOutput>
) {

  fun invokeSuspend() {
    workflow.groupLoader.refresh()
  }
}
