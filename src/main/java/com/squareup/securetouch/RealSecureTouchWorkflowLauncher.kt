/*
 * Starts the secure touch workflow by setting a calculated key on Flow, which works out the new
 * history from the current one. If the top key is already in the workflow's scope, the history is
 * kept. Otherwise a bootstrap screen is set, carrying the parent scope, the PIN entry state and
 * the current secure touch mode.
 */
package com.squareup.securetouch

import com.squareup.container.CalculatedKey
import com.squareup.container.Command
import com.squareup.container.ContainerTreeKey
import com.squareup.ui.main.RegisterTreeKey
import javax.inject.Inject
import shadow.flow.Direction
import shadow.flow.Flow
import shadow.flow.History

class RealSecureTouchWorkflowLauncher @Inject constructor(
  private val flow: Flow,
  private val currentSecureTouchMode: RealCurrentSecureTouchMode
) : SecureTouchWorkflowLauncher {
  override fun launch(
    parentScope: RegisterTreeKey,
    secureTouchPinRequestData: SecureTouchPinRequestData
  ) {
    flow.set(CalculatedKey(
        "launchSecureTouchWorkflow",
        CalculatedKey.HistoryToFlowCommand { history: History ->
          val topKey = history.top<ContainerTreeKey>()
          // A repeated launch while a workflow screen is on top therefore leaves the history alone
          // instead of setting a second bootstrap screen.
          if (topKey.isInScopeOf(RealSecureTouchWorkflowRunner.SecureTouchWorkflowScope::class.java)) {
            // Already inside the secure touch workflow: keep the existing history.
            Command.setHistory(history, Direction.REPLACE)
          } else {
            // The mode is read inside the lambda, so it is the value when Flow runs the command,
            // not when launch was called.
            Command.set(
                history,
                RealSecureTouchWorkflowRunner.SecureTouchBootstrapScreen(
                    parentScope,
                    SecureTouchInput(
                        secureTouchPinRequestData.pinEntryState,
                        currentSecureTouchMode.secureTouchMode
                    )
                )
            )
          }
        }
    ))
  }
}
