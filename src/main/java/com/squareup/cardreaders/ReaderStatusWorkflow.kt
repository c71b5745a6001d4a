/*
 * Tracks a reader's battery and card presence after initialization and renders the latest
 * ReaderStatus. It starts from the status handed in at construction. Each render runs two
 * listen-only workers on the messenger, and each update copies the state with one field replaced.
 * The extension functions turn the messenger's response stream into workflow workers: they filter
 * one message type, optionally send a query once subscribed, and map each message to a value.
 */
package com.squareup.cardreaders

import com.squareup.cardreader.ReaderMessage.ReaderInput.PaymentFeatureMessage.CheckCardPresence
import com.squareup.cardreader.ReaderMessage.ReaderInput.PowerFeatureMessage.RequestPowerStatus
import com.squareup.cardreader.ReaderMessage.ReaderOutput.PaymentFeatureOutput.OnCardPresenceChanged
import com.squareup.cardreader.ReaderMessage.ReaderOutput.PowerFeatureOutput.OnPowerStatus
import com.squareup.cardreader.SingleCardreaderMessenger
import io.reactivex.BackpressureStrategy.BUFFER
import kotlinx.coroutines.reactive.asFlow
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.StatefulWorkflow
import shadow.com.squareup.workflow.Worker
import shadow.com.squareup.workflow.WorkflowAction.Companion.enterState
import shadow.com.squareup.workflow.asWorker

/**
 * Monitors battery and card presence status from a [SingleCardreaderMessenger].
 */
class ReaderStatusWorkflow(
  private val initialStatus: ReaderStatus,
  private val readerMessenger: SingleCardreaderMessenger,
  private val logger: StateLogger
) : StatefulWorkflow<ReaderStatusProp, ReaderStatus, Unit, ReaderStatus>() {

  /**
   * Props and snapshot are ignored, and the start state is always the status collected during
   * initialization.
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

    // Both workers here pass false, so no query is sent and only updates the reader reports on its
    // own are picked up.
    context.runningWorker(readerMessenger.batteryWorker(false, props.readerType)) { batteryStatus ->
      enterState(state.copy(batteryState = batteryStatus))
    }

    context.runningWorker(readerMessenger.cardPresenceWorker(false)) {
      enterState(state.copy(cardPresent = it))
    }

    // The rendering is the state itself, so the parent sees each battery or presence change
    // directly.
    return state
  }

  /**
   * Doesn't need to do anything.
   */
  override fun snapshotState(state: ReaderStatus): Snapshot {
    return Snapshot.EMPTY
  }

}

/**
 * Creates a worker that emits the current battery state of this messenger's reader whenever it's updated.
 */
internal fun SingleCardreaderMessenger.batteryWorker(
  requestCurrentStatus: Boolean,
  readerType: CardreaderType
): Worker<BatteryState.HasBattery> =
  responses.ofType(OnPowerStatus::class.java)
      .doAfterSubscribe {
        /*
         * Once listening for power status updates from the reader, query the current level
         */
        if (requestCurrentStatus) {
          send(RequestPowerStatus)
        }
      }
      .map { batteryState ->
        BatteryState.HasBattery(
            batteryMode = batteryState.batteryMode,
            percentage = batteryState.percentage,
            batteryLevel = BatteryUtil.batteryLevel(
                readerType, batteryState.batteryMode, batteryState.percentage
            )
        )
      }
      .toFlowable(BUFFER)
      .asFlow()
      .asWorker()

/**
 * Follows the same pattern as the battery worker, reducing each presence message to its present
 * flag. BUFFER keeps every message when the consumer lags instead of dropping any.
 */
internal fun SingleCardreaderMessenger.cardPresenceWorker(
  requestCurrentStatus: Boolean
): Worker<Boolean> =
  responses.ofType(OnCardPresenceChanged::class.java)
      .doAfterSubscribe {
        /*
         * Once listening for card presence changes from the reader, query the current presence
         */
        if (requestCurrentStatus) {
          send(CheckCardPresence)
        }
      }
      .map { it.present }
      .toFlowable(BUFFER)
      .asFlow()
      .asWorker()
