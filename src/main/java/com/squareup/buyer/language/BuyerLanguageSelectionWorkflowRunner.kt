package com.squareup.buyer.language

import com.squareup.container.PosWorkflowRunner
import com.squareup.container.getWorkflowRunner
import shadow.mortar.MortarScope

/**
 * Runs the buyer language selection workflow; looked up from a [MortarScope] by [NAME].
 */
interface BuyerLanguageSelectionWorkflowRunner : PosWorkflowRunner<BuyerLanguageSelectionOutput> {
  fun startWorkflow()

  companion object {
    // Key under which the runner is registered in a MortarScope: the interface's full class name.
    val NAME = BuyerLanguageSelectionWorkflowRunner::class.java.name
    // Lets callers fetch the runner as BuyerLanguageSelectionWorkflowRunner[scope].
    operator fun get(scope: MortarScope): BuyerLanguageSelectionWorkflowRunner {
      return scope.getWorkflowRunner(NAME)
    }
  }
}
