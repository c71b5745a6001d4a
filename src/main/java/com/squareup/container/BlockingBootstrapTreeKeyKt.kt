/*
 * Builds a redirect step for history traversals. A BlockingBootstrapTreeKey on top is bootstrapped
 * into the workflow scope and replaced by a WaitForBootstrap placeholder; otherwise, unless the
 * top is the placeholder, leftover placeholders are stripped and any key found lower in the stack
 * fails a check with IllegalStateException.
 */
package com.squareup.container

import shadow.flow.Traversal
import shadow.mortar.MortarScope

fun executeAndPopBlockingBootstrapTreeKey(workflowScope: MortarScope): RedirectStep =
  object : RedirectStep {
    override fun maybeRedirect(traversal: Traversal): RedirectStep.Result? {
      val currentScreen = traversal.destination.top<Any>()
      if (currentScreen is BlockingBootstrapTreeKey) {
        workflowScope.bootstrap(currentScreen)
        // Pop then push swaps the key for the placeholder, and the new history keeps the
        // traversal's direction.
        val newHistory = traversal.destination.buildUpon()
            .apply {
              pop()
              push(WaitForBootstrap)
            }
            .build()
        return RedirectStep.Result(
            "Invoked and popped $currentScreen",
            Command.setHistory(newHistory, traversal.direction)
        )
      } else if (currentScreen !is WaitForBootstrap) {
        // Drop WaitForBootstrap instances; BlockingBootstrapTreeKeys must not be in the back stack.
        val newHistory = traversal.destination.buildUpon()
            .clear()
            .addAll(
                traversal.destination.framesFromBottom<Any>()
                    .onEach { check(it !is BlockingBootstrapTreeKey) {
                      "BlockingBootstrapTreeKey must not be in the back stack: ${traversal.destination}"
                    } }
                    .filter {
                      it !is WaitForBootstrap
                    }
            )
            .build()
        // Redirect only when something was removed: [A, WaitForBootstrap, B] filters from 3 frames
        // to 2, while a history without placeholders keeps its size and yields null.
        if (newHistory.size() < traversal.destination.size()) {
          return RedirectStep.Result(
              "Filtered WaitForBootstrap screens",
              Command.setHistory(newHistory, traversal.direction)
          )
        }
      }
      return null
    }
  }
