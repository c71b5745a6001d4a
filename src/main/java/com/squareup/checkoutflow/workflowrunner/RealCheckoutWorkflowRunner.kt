/*
 * Runs the checkout workflow inside a wrapper that stops after the first result and sends its
 * screens to the POS container. start reports that payment began, stores the config as props and
 * makes sure the workflow is running. Screen keys sent to the container are first reparented under
 * the checkout scope parent.
 */
package com.squareup.checkoutflow.workflowrunner

import com.squareup.checkoutflow.CheckoutResult
import com.squareup.checkoutflow.CheckoutWorkflow
import com.squareup.checkoutflow.PaymentProcessingEventSink
import com.squareup.container.ContainerTreeKey
import com.squareup.container.DynamicPropsWorkflowV2Runner
import com.squareup.container.WorkflowTreeKey
import com.squareup.dagger.ActivityScope
import com.squareup.dagger.SingleIn
import com.squareup.tenderpayment.PaymentViewFactory
import com.squareup.ui.main.PosContainer
import io.reactivex.Observable
import javax.inject.Inject

/**
 * Starts a CheckoutWorkflow and adds its screens to the container.
 */
@SingleIn(ActivityScope::class)
class RealCheckoutWorkflowRunner @Inject constructor(
  checkoutWorkflow: CheckoutWorkflow,
  private val paymentViewFactory: PaymentViewFactory,
  private val checkoutScopeParentProvider: CheckoutWorkflowRunner.CheckoutScopeParentProvider,
  container: PosContainer,
  private val paymentProcessingEventSink: PaymentProcessingEventSink
) :
  DynamicPropsWorkflowV2Runner<CheckoutWorkflow.CheckoutflowConfig, CheckoutResult>(
    CheckoutWorkflowRunner.NAME, container.nextHistory(), paymentViewFactory, true
  ), CheckoutWorkflowRunner {
  /**
   * Wrapped so that the checkout workflow renders nothing once it has emitted its first
   * CheckoutResult.
   */
  override val workflow = CancelAfterOneOutputWorkflow<CheckoutWorkflow.CheckoutflowConfig, CheckoutResult>(
    checkoutWorkflow
  )

  override fun isSelectMethodScreen(screen: ContainerTreeKey?): Boolean {
    // A null key is never the select-method screen, and neither is a key that is not a
    // WorkflowTreeKey.
    return if (screen == null) {
      false
    } else screen is WorkflowTreeKey &&
      paymentViewFactory.matchesSelectMethodKey(screen.screenKey)
  }

  override fun onUpdateScreens(): Observable<List<WorkflowTreeKey>> {
    return super.onUpdateScreens().map {
      // The parent is read from the provider on each emission, so every checkout screen key sits
      // under the checkout scope.
      it.map { key -> key.reparent(checkoutScopeParentProvider.checkoutScopeParent) }
    }
  }

  override fun start(startArg: CheckoutWorkflow.CheckoutflowConfig) {
    // The event sink learns of the payment before the props are set and the workflow is started.
    paymentProcessingEventSink.paymentStarted()
    props = startArg
    ensureWorkflow()
  }
}
