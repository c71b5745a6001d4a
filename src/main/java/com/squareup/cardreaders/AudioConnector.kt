/*
 * Reports whether an audio card reader is physically plugged in, as a two-state workflow that
 * starts in PhysicallyDisconnected. Each render runs one worker that listens to headset state
 * changes and waits for the opposite connection value. When that value arrives, the state flips
 * and a status is emitted to the parent: Connected, carrying an empty byte array and the audio
 * backend factory, or Disconnected.Idle. Once the state changes, the old worker is no longer
 * rendered, so its subscription ends and the other worker takes over.
 */
package com.squareup.cardreaders

import com.squareup.cardreaders.AudioConnector.State.PhysicallyConnected
import com.squareup.cardreaders.AudioConnector.State.PhysicallyDisconnected
import com.squareup.wavpool.swipe.HeadsetConnectionListener
import io.reactivex.BackpressureStrategy
import javax.inject.Inject
import org.reactivestreams.Publisher
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.StatefulWorkflow
import shadow.com.squareup.workflow.Worker
import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow.rx2.PublisherWorker

/**
 * Tracks whether an audio reader is physically connected.
 *
 * It uses a [HeadsetConnectionListener] to wait for the reader to be connected, and disconnected.
 * Once it is connected, it passes the [AudioBackendWorkflowFactory] through to the parent.
 */
class AudioConnector @Inject constructor(
  private val connectionListener: HeadsetConnectionListener,
  private val audioBackendFactory: AudioBackendWorkflowFactory,
  private val logger: StateLogger
) : StatefulWorkflow<
  CardreaderIdentifier, // meaningless but required
  AudioConnector.State,
  CardreaderConnectionStatus
  >() {

  sealed class State {
    object PhysicallyDisconnected : State()
    object PhysicallyConnected : State()
  }

  // Nothing is saved, so a restored workflow always starts again as PhysicallyDisconnected.
  override fun snapshotState(
    state: State
  ): Snapshot =
    Snapshot.EMPTY

  // The snapshot is ignored, which matches snapshotState writing nothing.
  override fun initialState(
    props: CardreaderIdentifier,
    snapshot: Snapshot?
  ): State = PhysicallyDisconnected

  override fun render(
    props: CardreaderIdentifier,
    state: State,
    context: RenderContext<State, CardreaderConnectionStatus>
  ) {
    logger.onRendered(state)

    when (state) {
      PhysicallyDisconnected -> {
        // The output is emitted in the same action that changes state, so the parent sees
        // Connected exactly when this workflow stops waiting for a connection.
        context.runningWorker(ConnectedWorker()) {
          WorkflowAction.enterState(PhysicallyConnected, CardreaderConnectionStatus.Connected(ByteArray(0), audioBackendFactory))
        }
      }
      PhysicallyConnected -> {
        context.runningWorker(DisconnectionWorker()) {
          WorkflowAction.enterState(PhysicallyDisconnected, CardreaderConnectionStatus.Disconnected.Idle)
        }
      }
    }
  }

  inner class ConnectedWorker : PublisherWorker<Unit>() {
    /**
     * Each render creates a new instance, and matching on the class alone lets the runtime keep
     * the existing subscription instead of restarting it on every render.
     */
    override fun doesSameWorkAs(otherWorker: Worker<*>): Boolean {
      return otherWorker is ConnectedWorker
    }

    override fun runPublisher(): Publisher<out Unit> {
      // Headset events become booleans, and only true passes as a Unit; BUFFER keeps any burst of
      // events, but only the first one matters because the state change tears this worker down.
      return connectionListener.onHeadsetStateChanged()
          .map { state -> state.isReaderConnected() }
          .filter { connected -> connected == true }
          .map {}
          .toFlowable(BackpressureStrategy.BUFFER)
    }
  }

  inner class DisconnectionWorker : PublisherWorker<Unit>() {
    override fun doesSameWorkAs(otherWorker: Worker<*>): Boolean {
      return otherWorker is DisconnectionWorker
    }

    override fun runPublisher(): Publisher<out Unit> {
      // This mirrors ConnectedWorker, except that only false, a reported disconnect, gets through.
      return connectionListener.onHeadsetStateChanged()
          .map { state -> state.isReaderConnected() }
          .filter { connected -> connected == false }
          .map {}
          .toFlowable(BackpressureStrategy.BUFFER)
    }

  }
}
