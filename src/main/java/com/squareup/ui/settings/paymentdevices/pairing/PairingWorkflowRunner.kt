/*
 * Runs the pairing starter workflow in the POS container: once in a scope it pushes each screen
 * update onto the container stack, and any result sends navigation back past this workflow. Both
 * subscriptions end when the scope exits.
 */
package com.squareup.ui.settings.paymentdevices.pairing

import com.squareup.cdx.blepairing.PairingStarterOutput
import com.squareup.cdx.blepairing.PairingStarterWorkflow
import com.squareup.cdx.blepairing.PairingViewFactory
import com.squareup.container.PosLayering
import com.squareup.container.WorkflowV2Runner
import com.squareup.container.getWorkflowRunner
import com.squareup.ui.main.PosContainer
import dagger.Subcomponent
import javax.inject.Inject
import shadow.com.squareup.mortar.disposeOnExit
import shadow.com.squareup.workflow.Workflow
import shadow.com.squareup.workflow.legacy.Screen
import shadow.mortar.MortarScope

internal class PairingWorkflowRunner @Inject constructor(
  private val container: PosContainer,
  pairingWorkflow: PairingStarterWorkflow,
  pairingViewFactory: PairingViewFactory
) : WorkflowV2Runner<PairingStarterOutput>(
    name = NAME,
    initialHistory = container.nextHistory(),
    viewFactory = pairingViewFactory
) {
  override val workflow: Workflow<Unit, PairingStarterOutput, Map<PosLayering, Screen<*, *>>> =
      pairingWorkflow

  companion object {
    /**
     * The same name is used to look the runner up in get and to pop back past it on result.
     */
    val NAME: String = PairingWorkflowRunner::class.java.name

    /**
     * The cast throws if the runner registered under NAME is another type.
     */
    fun get(scope: MortarScope) = getWorkflowRunner(scope, NAME) as PairingWorkflowRunner
  }

  override fun onEnterScope(newScope: MortarScope) {
    super.onEnterScope(newScope)

    onUpdateScreens()
        .subscribe(container::pushStack)
        .disposeOnExit(newScope)

    onResult()
        .subscribe { container.goBackPastWorkflow(NAME) }
        .disposeOnExit(newScope)
  }

  @Subcomponent
  interface ParentComponent {
    fun pairingWorkflowRunner(): PairingWorkflowRunner
  }

  /**
   * Entry point used by PairingBootstrapScreen.doRegister.
   */
  fun start() {
    startOrRestart()
  }
}
