package com.squareup.pinpad.dialog

import com.squareup.container.PosWorkflowRunner
import com.squareup.container.getWorkflowRunner
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import shadow.mortar.MortarScope

/**
 * Runs the PIN pad workflow; found in a [MortarScope] under [NAME].
 */
interface PinPadWorkflowRunner : PosWorkflowRunner<PinPadOutput> {
  /**
   * Starts a workflow at the initial state - asks the buyer for their PIN.
   */
  fun startWorkflow(props: PinPadProps)

  /**
   * Dagger component giving access to the [PinPadWorkflowRunner].
   */
  interface ParentComponent {

    fun pinPadWorkflowRunner(): PinPadWorkflowRunner
  }

  companion object {
    /**
     * The key is the interface's fully qualified class name; get looks up under this same key.
     */
    @JvmField val NAME = PinPadWorkflowRunner::class.java.name

    /**
     * JvmStatic lets Java callers use get without going through Companion.
     */
    @JvmStatic fun get(scope: MortarScope): PinPadWorkflowRunner {
      return getWorkflowRunner(scope, NAME)
    }
  }
}
