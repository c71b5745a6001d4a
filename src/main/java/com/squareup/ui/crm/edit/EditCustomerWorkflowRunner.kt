package com.squareup.ui.crm.edit

import com.squareup.container.PosWorkflowRunner
import com.squareup.container.getWorkflowRunner
import shadow.mortar.MortarScope

/**
 *  The runner that is necessary up from Edit Customer flow. [start] accepts [initialProps]
 *  specific to edit customer flow.
 */
interface EditCustomerWorkflowRunner : PosWorkflowRunner<EditCustomerOutput> {

  fun start(initialProps: EditCustomerProps)

  companion object {
    // The key that get looks up. get casts the result, so the runner must be registered under this
    // name.
    val NAME: String = EditCustomerWorkflowRunner::class.java.name

    fun get(scope: MortarScope): EditCustomerWorkflowRunner {
      return scope.getWorkflowRunner(NAME) as EditCustomerWorkflowRunner
    }
  }
}
