/*
 * Builds the ordered list of redirect steps that rewrite a navigation traversal's destination
 * history for container screens. The factory holds three callbacks: a layer index per key, a check
 * for whether a master layout is present, and a mapping from a master annotation to its initial
 * detail screen. The step functions read these through extension receivers. Each step looks at the
 * traversal and returns either null, leaving it alone, or a named result with a command that
 * carries a new history and direction.
 */
package com.squareup.container

import android.annotation.SuppressLint

import com.squareup.container.layer.CardOverSheetScreen
import com.squareup.container.layer.CardScreen
import com.squareup.container.layer.DialogCardScreen
import com.squareup.container.layer.DialogScreen
import com.squareup.container.layer.FullSheet
import com.squareup.container.layer.hidesMaster
import com.squareup.container.layer.Master
import com.squareup.util.Objects

import java.util.ArrayDeque

import shadow.flow.Direction
import shadow.flow.History
import shadow.flow.Traversal
import shadow.flow.path.Path
import shadow.mortar.MortarScope

/**
 * A helper class used to construct a list of [RedirectStep]s that are used to resolve
 * traversals between container screens.
 */
class RedirectPipelineFactory(
  val layerIndex: (ContainerTreeKey) -> Int,
  val hasMasterLayout: () -> Boolean,
  val initialDetailScreenForAnnotation: (Master) -> Path
) {
  /**
   * processOnce tries these steps in this order and takes the first result whose command differs
   * from the current traversal, so earlier steps take precedence. After a change the whole list is
   * run again on the new traversal.
   */
  fun buildPipeline(containerScope: MortarScope) = buildList<RedirectStep> {
    add(RedirectStep { traversal -> redirectToWaitingForBootstrapScreen(traversal) })
    add(executeAndPopBlockingBootstrapTreeKey(containerScope))
    add(RedirectStep { traversal -> redirectToNewSection(traversal) })
    add(RedirectStep { traversal -> redirectBackwardPastMaster(traversal) })
    add(RedirectStep { traversal -> redirectFromHidesMasterToMaster(traversal) })
    add(RedirectStep { traversal -> redirectFromMasterToDetail(traversal) })
    add(RedirectStep { traversal -> redirectToEnforceLayering(traversal) })
    add(RedirectStep { traversal ->
      BootstrapTreeKey.redirectToRemoveSelfAndOverrideDirection(traversal)
    })
  }

  @SuppressLint("CheckResult")
  private fun redirectToEnforceLayering(traversal: Traversal): RedirectStep.Result? {
    // Drops every frame whose layer index is above the top frame's layer. For example, layers 0,
    // 2, 1 from bottom to top with the top at 1 keep the frames at 0 and 1 and drop the one at 2,
    // and the direction is kept.
    val newTop = traversal.destination.top<ContainerTreeKey>()

    // If the newTop in the history is the bootstrap key, then just return.
    if (newTop == WaitForBootstrap) return null

    val topLayer = layerIndex(newTop)
    var orphanedScreen = false
    val history = History.emptyBuilder()
    traversal.destination.framesFromBottom<ContainerTreeKey>().forEach { frame ->
      val layer = layerIndex(frame)

      if (layer <= topLayer) {
        history.push(frame)
      } else {
        // Skipping a frame instead of pushing it keeps the kept frames in their original order.
        orphanedScreen = true
      }
    }
    // Null when nothing was dropped, so an already layered history does not count as a redirect.
    return if (orphanedScreen) {
      RedirectStep.Result("enforceLayering", Command.setHistory(history.build(), traversal.direction))
    } else {
      null
    }
  }

  companion object {
    /**
     * Check if the applet section of the top has changed from the one found in the origin and,
     * if so, drop the frames of the previous section from the history.
     */
    fun redirectToNewSection(traversal: Traversal): RedirectStep.Result? {
      // Only a top with a section can start a section switch.
      val newTop = traversal.destination.top<ContainerTreeKey>()

      val newSection: Class<*>? = getSection(newTop)
      if (newSection != null) {
        // The first section found in the origin, looking down from its top.
        var previousSection: Class<*>? = null
        var index = 0
        // Stops at the origin's topmost frame that has a section; if no origin frame has one, no
        // redirect happens.
        while (index < traversal.origin.size() && previousSection == null) {
          previousSection = getSection(traversal.origin.peek<Any>(index))
          index++
        }

        if (previousSection != null && newSection != previousSection) {
          val history = traversal.destination.buildUpon()

          // Move the top items belonging the to new section to the `pending` deque.
          val pending = ArrayDeque<Any>(1)
          // The run of new-section frames at the top goes onto a stack, so the frame nearest the
          // top ends up deepest.
          while (newSection == getSection(history.peek())) {
            pending.push(history.pop())
          }

          // Pop detail frames going down the stack.
          while (getSection(history.peek()) != null) {
            // Removes every consecutive sectioned frame below that run, whatever its section.
            history.pop()
          }

          // The frames left below must not belong to any section. They are moved to the
          // `pending` deque so they are restored beneath the new section's frames.
          while (!history.isEmpty) {
            val frame = history.pop()
            val innerSection = getSection(frame)
            if (innerSection != null) {
              throw IllegalStateException(
                  (""
                      + "One applet section cannot be behind another in the history.\n")
                  + "\tFound:" + "\n"
                  + "\t\t" + frame + " (section " + getSection(frame) + ")\n"
                  + "\tupstream of:" + "\n"
                  + "\t\t" + newTop + " (section " + newSection + ")\n"
                  + "\twhen updating history to:" + "\n"
                  + "\t\t" + traversal.destination)
            }
            // Frames without a section are pushed after the new-section frames, so they sit at the
            // head of the stack and are restored first, at the bottom, in their original order.
            // For example, origin [Home, A1, A2] and destination [Home, A1, A2, B1] give [Home,
            // B1] with REPLACE.
            pending.push(frame)
          }

          // Restore the items in the `pending` deque in reverse order to the history.
          while (!pending.isEmpty()) {
            history.push(pending.pop())
          }

          return RedirectStep.Result("to new master/detail section",
              Command.setHistory(history.build(), Direction.REPLACE))
        }
      }

      return null
    }

    private fun RedirectPipelineFactory.redirectFromHidesMasterToMaster(
      traversal: Traversal
    ): RedirectStep.Result? {
      if (!hasMasterLayout()) {
        return null
      }

      // Fires only with a master layout, when the origin hides the master, the destination does
      // not, and the destination contains a master screen. It reissues the same destination with
      // REPLACE, which processOnce ignores if the direction was already REPLACE.
      val leavesMaster = hidesMaster(traversal.origin) && !hidesMaster(traversal.destination)
      val destinationContainsMaster = traversal.destination.framesFromBottom<Path>()
          .any(Masters::isMasterScreen)

      return if (leavesMaster && destinationContainsMaster) {
        RedirectStep.Result(
            "redirectFromHidesMasterToMaster",
            Command.setHistory(traversal.destination, Direction.REPLACE)
        )
      } else {
        null
      }
    }

    private fun RedirectPipelineFactory.redirectBackwardPastMaster(
      traversal: Traversal
    ): RedirectStep.Result? {
      val newTop = traversal.destination.top<ContainerTreeKey>()

      // Runs when a master layout exists, or when the top is itself a master that requires a
      // detail.
      if (!hasMasterLayout() && !Masters.isMasterRequiringDetail(newTop)) {
        return null
      }

      if (!Masters.isMasterScreen(newTop)) {
        return null
      }
      // Our top is a master 'row' screen.

      if (traversal.origin.size() > 1
          && traversal.origin.peek<Any>(1) == newTop
          && traversal.direction == Direction.BACKWARD) {
        // We went backwards to the master, pop it as well.

        val history = traversal.destination.buildUpon()
        // This handles going backward when the frame under the origin's top equals the new master
        // top, so the master is popped too. Halt takes its place if nothing remains.
        history.pop()
        if (history.isEmpty) {
          @Suppress("DEPRECATION")
          history.push(Halt)
        }
        return RedirectStep.Result("backwardPastMaster",
            Command.setHistory(history.build(), Direction.REPLACE))
      }

      return null
    }

    private fun RedirectPipelineFactory.redirectFromMasterToDetail(
      traversal: Traversal
    ): RedirectStep.Result? {
      // Without a master layout, only a top that is a master requiring a detail gets its detail
      // inserted; with one, every destination is checked.
      if (!hasMasterLayout()) {
        val origin = traversal.destination.top<Path>()
        if (!Masters.isMasterRequiringDetail(origin)) {
          return null
        }
      }

      return tweakHistoryFromMasterToDetail(traversal)
          ?.let { RedirectStep.Result("fromMasterToDetail", Command.setHistory(it, traversal.direction)) }
    }

    private fun RedirectPipelineFactory.initialDetailScreenForPath(path: Path): Path {
      return initialDetailScreenForAnnotation(Masters.getMasterAnnotation(path))
    }

    /**
     * Lets callers run the insertion on a bare history; only the wrapped traversal's destination
     * is read.
     */
    fun RedirectPipelineFactory.tweakHistoryFromMasterToDetail(
      given: History
    ): History? = tweakHistoryFromMasterToDetail(Traversal(given))

    private fun RedirectPipelineFactory.tweakHistoryFromMasterToDetail(
      traversal: Traversal
    ): History? {
      val given = traversal.destination

      // The row is the topmost frame that does not hide the master and carries none of the card,
      // sheet or dialog annotations.
      val row: Path? =
          given.framesFromTop<ContainerTreeKey>().find { frame ->
            !hidesMaster(frame) && !Objects.isAnnotated(frame, CardScreen::class.java) &&
                !Objects.isAnnotated(frame, FullSheet::class.java) &&
                !Objects.isAnnotated(frame, CardOverSheetScreen::class.java) &&
                !Objects.isAnnotated(frame, DialogCardScreen::class.java) &&
                !Objects.isAnnotated(frame, DialogScreen::class.java)
          } as Path?

      if (row != null && Masters.isMasterScreen(row)) {
        val history = History.emptyBuilder()
        // Copies the history from the bottom up and inserts the initial detail screen right above
        // the row. For example, [Home, Master, Card] becomes [Home, Master, Detail, Card].
        given.framesFromBottom<Path>().forEach { path ->
          history.push(path)
          if (path == row) {
            history.push(initialDetailScreenForPath(row))
          }
        }
        return history.build()
      }

      return null
    }
  }
}
