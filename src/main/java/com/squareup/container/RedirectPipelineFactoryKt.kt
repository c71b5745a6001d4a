/*
 * Runs the redirect steps to a fixed point and logs each hop. The process function calls
 * processOnce repeatedly until a pass changes nothing. It keeps every intermediate traversal to
 * detect loops and sends one NavigationLog with all destinations at the end.
 */
package com.squareup.container

import shadow.flow.History
import shadow.flow.Traversal

private fun Command.matches(traversal: Traversal): Boolean {
  // A command that reproduces the traversal's destination and direction counts as no change.
  return this.history == traversal.destination && this.direction == traversal.direction
}

private fun Traversal.matches(traversal: Traversal): Boolean {
  return this.destination == traversal.destination && this.direction == traversal.direction
}

/**
 * Runs the chain of [RedirectStep]s resolving the provided [Traversal] until the [Traversal]
 * returned from traversal remains unchanged.
 */
fun List<RedirectStep>.process(traversal: Traversal): Traversal {
  val traversals = mutableListOf(traversal)
  val logs = mutableListOf(traversal.toDestinationForLogs())

  // generateSequence stops when the lambda returns null, so last() is the first traversal that no
  // step changes. Every generated traversal keeps the original origin.
  val endTraversal = generateSequence(traversal) { current: Traversal ->
    val (changedTraversal, changed, redirectStepLog) = processOnce(current)

    if (changed) {
      // Each new traversal is compared with all earlier ones, including the first. For example, A
      // to B and back to A throws instead of looping forever.
      val alreadyVisitedTraversal = traversals.firstOrNull { it.matches(changedTraversal) }

      if (alreadyVisitedTraversal != null) {
        throw IllegalStateException(
            "Redirect loop detected:\n\treturned to: $changedTraversal\n\tprevious:   $traversals"
        )
      }

      traversals.add(changedTraversal)
      logs.add(changedTraversal.toDestinationForLogs(redirectStepLog))
      changedTraversal
    } else {
      null
    }
  }.last()

  NavigationLogger.onNavigate(
      NavigationLogger.NavigationLog(
          origin = traversal.origin.historyScreenNamesForLogs(),
          destinations = logs
      )
  )

  return endTraversal
}

private fun Traversal.toDestinationForLogs(
  redirectStepLog: String = ""
): NavigationLogger.DestinationLog {
  return NavigationLogger.DestinationLog(
      direction.name,
      destination.historyScreenNamesForLogs(),
      redirectStepLog
  )
}

private fun History.historyScreenNamesForLogs(): List<String> {
  return framesFromBottom<Any>().map { it.toString() }
}

private fun List<RedirectStep>.processOnce(
  traversal: Traversal
): RedirectPipelineResult {
  forEach { step ->
    val result = step.maybeRedirect(traversal)

    // A result that matches the current traversal is skipped so the later steps still get a
    // chance.
    if (result != null && !result.command.matches(traversal)) {
      return RedirectPipelineResult(
          Traversal(traversal.origin, result.command.history, result.command.direction),
          true,
          result.logString
      )
    }
  }

  return RedirectPipelineResult(traversal, false)
}

internal fun getSection(obj: Any?): Class<*>? {
  // Null, or any object that is not a ContainerTreeKey, has no section.
  return (obj as? ContainerTreeKey)?.let { Masters.getSection(it) }
}
