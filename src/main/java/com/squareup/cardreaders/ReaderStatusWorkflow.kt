package com.squareup.cardreaders

import com.squareup.cardreader.SingleCardreaderMessenger
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.StatefulWorkflow
import shadow.com.squareup.workflow.WorkflowAction.Companion.enterState

/**
 * Monitors battery and card presence status from a [SingleCardreaderMessenger].
 */
class ReaderStatusWorkflow(
  private val initialStatus: ReaderStatus,
  private val readerMessenger: SingleCardreaderMessenger,
  private val logger: StateLogger
) : StatefulWorkflow<ReaderStatusProp, ReaderStatus, Unit, ReaderStatus>() {

  /**
   * The snapshot is ignored; state always starts from the status gathered during initialization.
   */
  override fun initialState(
    props: ReaderStatusProp,
    snapshot: Snapshot?
  ) = initialStatus

  override fun render(
    props: ReaderStatusProp,
    state: ReaderStatus,
    context: RenderContext<ReaderStatus, Unit>
  ): ReaderStatus {
    logger.onRendered(state)

    // Each update copies the current state and replaces one field, so the other field keeps its
    // last value.
    context.runningWorker(readerMessenger.batteryWorker(false, props.readerType)) { batteryStatus ->
      enterState(state.copy(batteryState = batteryStatus))
    }

    context.runningWorker(readerMessenger.cardPresenceWorker(false)) {
      enterState(state.copy(cardPresent = it))
    }

    // The current status is also this workflow's rendering.
    return state
  }

  /**
   * Doesn't need to do anything.
   */
  override fun snapshotState(state: ReaderStatus): Snapshot {
    return Snapshot.EMPTY
  }

}
