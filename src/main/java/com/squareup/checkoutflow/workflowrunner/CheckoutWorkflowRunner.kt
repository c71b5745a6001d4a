package com.squareup.checkoutflow.workflowrunner

import com.squareup.checkoutflow.CheckoutResult
import com.squareup.checkoutflow.CheckoutWorkflow
import com.squareup.container.ContainerTreeKey
import com.squareup.container.PosWorkflowRunner
import com.squareup.container.WorkflowTreeKey
import com.squareup.container.getWorkflowRunner
import com.squareup.protos.common.Money
import com.squareup.text.Formatter
import com.squareup.ui.main.RegisterTreeKey
import shadow.mortar.MortarScope

/**
 * Starts a CheckoutWorkflow and adds its screens to the container. Also provides hooks into
 * checkout payment awareness for screens and workflow runners that need them.
 */
interface CheckoutWorkflowRunner : PosWorkflowRunner<CheckoutResult> {
  fun start(startArg: CheckoutWorkflow.CheckoutflowConfig)

  /** shameful hook solely for use by the first payment tutorial v1 */
  @Deprecated("shameful hook solely for use by the first payment tutorial v1 ")
  fun isSelectMethodScreen(screen: ContainerTreeKey?): Boolean

  /**
   * Provides the key that the checkout screen keys are reparented to.
   * @see Companion.isInCheckoutWorkflowRunner
   */
  interface CheckoutScopeParentProvider {
    /**
     * Every key from RealCheckoutWorkflowRunner.onUpdateScreens is reparented to this key.
     */
    val checkoutScopeParent: RegisterTreeKey
  }

  interface ParentComponent {
    fun checkoutWorkflowRunner(): CheckoutWorkflowRunner
    @Suppress("DEPRECATION")
    fun moneyFormatter(): Formatter<Money>
  }

  companion object {
    /**
     * This name both looks the runner up in a scope and tags its tree keys in
     * isInCheckoutWorkflowRunner, so the two always agree.
     */
    val NAME: String = CheckoutWorkflowRunner::class.java.name
    /**
     * Throws ClassCastException if the runner registered under NAME does not implement this
     * interface.
     */
    fun get(scope: MortarScope): CheckoutWorkflowRunner = scope.getWorkflowRunner<CheckoutResult>(NAME) as
      CheckoutWorkflowRunner

    /**
     * Checks whether [screen] belongs to the [CheckoutWorkflowRunner] backstack.
     */
    fun isInCheckoutWorkflowRunner(screen: ContainerTreeKey) =
      screen is WorkflowTreeKey && screen.runnerServiceName == NAME
  }
}
