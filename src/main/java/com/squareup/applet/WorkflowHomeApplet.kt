package com.squareup.applet

import com.squareup.container.BootstrapTreeKey
import com.squareup.container.ContainerTreeKey
import com.squareup.container.Histories
import com.squareup.container.WorkflowTreeKey
import com.squareup.ui.main.PosContainer
import dagger.Lazy
import shadow.flow.History

/**
 * An [Applet] whose home screens are computed from its workflow's runner
 * service name and bootstrap tree key.
 */
abstract class WorkflowHomeApplet(
  private val workflowRunnerServiceName: String,
  private val bootstrapKey: BootstrapTreeKey,
  container: Lazy<PosContainer>,
  appletEntryPoint: AppletEntryPoint? = null
) : HistoryFactoryApplet(container, appletEntryPoint) {

  /**
   * Pops screens until the top one is a workflow screen with the same runner
   * service name and returns the remaining history, or the workflow bootstrap
   * screen if there is no such screen.
   */
  final override fun getHomeScreens(currentHistory: History?): List<ContainerTreeKey> {
    // A null history is treated as empty, so the result is just the bootstrap key.
    val historyBuilder =
      currentHistory?.buildUpon() ?: History.emptyBuilder()
    // Pops from the top until a WorkflowTreeKey with this runner name is on top, or the history is
    // empty.
    while (true) {
      if (!historyBuilder.isEmpty) {
        val screen = historyBuilder.peek() as? WorkflowTreeKey
        if (screen == null || screen.runnerServiceName != workflowRunnerServiceName) {
          historyBuilder.pop()
          continue
        }
      }

      // For example, if screen B sits on top of W(name), B is popped and the history up to W(name)
      // is returned.
      return if (historyBuilder.isEmpty) listOf<ContainerTreeKey>(bootstrapKey) else Histories
          .toList(historyBuilder)
    }
  }
}
