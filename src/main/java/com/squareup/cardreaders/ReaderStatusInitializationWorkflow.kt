/*
 * Collects a reader's first battery state and card presence, then hands them to a follow-on status
 * workflow and stops. The state moves from WaitingForBatteryStatus to WaitingForCardPresence,
 * which carries the battery state, and then to Finished. A reader without a battery starts in the
 * middle state with HasNoBattery. The workflow leaves by emitting, as its output, a
 * ReaderStatusWorkflow that the injected factory builds from the collected values, so the parent
 * can switch to it.
 */
package com.squareup.cardreaders

import com.squareup.cardreader.CardreaderConnectionId
import com.squareup.cardreader.SingleCardreaderMessenger
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.StatefulWorkflow
import shadow.com.squareup.workflow.WorkflowAction.Companion.enterState

/**
 * Used during early state initialization, this workflow collects the first battery and card
 * presence information available from the reader. It gives way to the more comprehensive
 * [ReaderStatusWorkflow] as soon as possible, with initial values.
 */
class ReaderStatusInitializationWorkflow(
  private val readerMessenger: SingleCardreaderMessenger,
  private val statusWorkflowFactory: ReaderStatusWorkflowFactory,
  private val logger: StateLogger,
  private val cardreaderId: CardreaderConnectionId,
  private val cardreaderIdentifier: CardreaderIdentifier
) : StatefulWorkflow<ReaderStatusProp, StatusInitState, ReaderStatusWorkflow, Unit>() {

  override fun initialState(
    props: ReaderStatusProp,
    snapshot: Snapshot?
  ) = when {
    // Only readers whose features report a battery are asked for power status; the rest skip ahead
    // without a battery query.
    props.features.hasBattery -> StatusInitState.WaitingForBatteryStatus
    else -> StatusInitState.WaitingForCardPresence(BatteryState.HasNoBattery)
  }

  override fun render(
    props: ReaderStatusProp,
    state: StatusInitState,
    context: RenderContext<StatusInitState, ReaderStatusWorkflow>
  ) {
    logger.onRendered(state)

    if (state == StatusInitState.WaitingForBatteryStatus) {
      context.runningWorker(readerMessenger.batteryWorker(true, props.readerType)) { batteryStatus ->
        enterState(StatusInitState.WaitingForCardPresence(batteryStatus))
      }
    } else if (state is StatusInitState.WaitingForCardPresence) {
      // This worker listens without querying again, so a battery update that arrives before the
      // card presence answer replaces the stored battery state.
      context.runningWorker(readerMessenger.batteryWorker(false, props.readerType)) { batteryStatus ->
        enterState(StatusInitState.WaitingForCardPresence(batteryStatus))
      }

      // Presence is queried once, and its first answer finishes the workflow, pairing that answer
      // with the battery state held in this render's state.
      context.runningWorker(readerMessenger.cardPresenceWorker(true)) {
        enterState(
            StatusInitState.Finished,
            statusWorkflowFactory.create(
                ReaderStatus(state.batteryState, it), readerMessenger, cardreaderId, cardreaderIdentifier
            )
        )
      }
    }
  }

  /**
   * Doesn't need to do anything.
   */
  override fun snapshotState(state: StatusInitState): Snapshot {
    return Snapshot.EMPTY
  }

}
