/*
 * Brings up the audio card-reader backend, then keeps a swipe-recording child workflow running. It
 * starts in InitializingBackend and submits an InitializeAudioBackend message through the reader
 * messenger. A worker then waits for that message's reply. When the reply arrives, the workflow
 * builds a squarewave instance, wraps its recorder and event listener in an
 * AudioBackendRecordingWorkflow, and moves to BackendInitialized while emitting Ready. From then
 * on, rendering only hosts that child.
 */
package com.squareup.cardreaders

import com.squareup.cardreader.CardreaderConnectionId
import com.squareup.cardreader.ReaderMessage.ReaderInput.AudioBackendMessage.InitializeAudioBackend
import com.squareup.cardreader.ReaderMessage.ReaderInput.Lifecycle.CreateFeatures
import com.squareup.cardreader.ReaderMessage.ReaderInput.Lifecycle.CreateFeatures.CreateAudioFeatures
import com.squareup.cardreader.SingleCardreaderMessenger
import com.squareup.cardreaders.AudioBackendWorkflow.State
import com.squareup.cardreaders.AudioBackendWorkflow.State.BackendInitialized
import com.squareup.cardreaders.AudioBackendWorkflow.State.InitializingBackend
import com.squareup.cardreaders.BackendOutput.Ready
import com.squareup.protos.client.bills.CardData.ReaderType.R4
import com.squareup.squarewave.library.SquarewaveLibraryFactory
import com.squareup.wavpool.swipe.ReaderTypeProvider
import kotlinx.coroutines.rx2.await
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.StatefulWorkflow
import shadow.com.squareup.workflow.Worker
import shadow.com.squareup.workflow.WorkflowAction.Companion.enterState
import shadow.com.squareup.workflow.WorkflowAction.Companion.noAction
import javax.inject.Inject

class AudioBackendWorkflow @Inject constructor(
  private val readerMessenger: SingleCardreaderMessenger,
  private val cardreaderConnectionId: CardreaderConnectionId,
  private val squarewaveLibraryFactory: SquarewaveLibraryFactory,
  private val logger: StateLogger,
  private val lifecycleListener: CardreadersLifecycleListener
) : StatefulWorkflow<Unit, State, BackendOutput, Unit>(), BackendWorkflow {
  /**
   * This backend always asks for CreateAudioFeatures as its feature-creation message.
   */
  override fun featureCreationMessage(): CreateFeatures {
    return CreateAudioFeatures
  }

  /**
   * No state is persisted. Because initialState ignores the snapshot, a restored workflow always
   * starts over at InitializingBackend.
   */
  override fun snapshotState(state: State): Snapshot = Snapshot.EMPTY

  override fun initialState(props: Unit, snapshot: Snapshot?): State {
    return InitializingBackend
  }

  override fun render(
    props: Unit,
    state: State,
    context: RenderContext<State, in BackendOutput>
  ) {
    // Every render is logged with the current state before branching on it.
    logger.onRendered(state)

    when (state) {
      is InitializingBackend -> awaitInitializeResponse(context)
      is BackendInitialized -> {
        // The fixed key keeps the same child running across renders. Any output the child produces
        // maps to noAction, so it neither changes this state nor reaches this workflow's parent.
        context.renderChild(state.swipesWorkflow, Unit, key = SWIPES_RUNNING_WORKFLOW_KEY) {
          noAction()
        }
      }
    }
  }

  private fun awaitInitializeResponse(context: RenderContext<State, in BackendOutput>) {
    // Both constructor arguments are 44100.
    val audioBackendResponseDeferred = readerMessenger.submit(
        InitializeAudioBackend(
            44100,
            44100
        )
    )

    // The worker awaits the submitted deferred and emits once. The handler ignores the reply's
    // value and uses its arrival only as the signal to continue. It creates squarewave with a
    // ReaderTypeProvider that always reports R4, then enters BackendInitialized and outputs Ready
    // in the same action.
    context.runningWorker(
        Worker.from {
          audioBackendResponseDeferred.await()
        },
        handler = {
          // The backend answered, so set up squarewave and start recording swipes.
          val readerType = ReaderTypeProvider { R4 }
          val squarewave = squarewaveLibraryFactory.createSquarewave(
              readerMessenger,
              cardreaderConnectionId,
              readerType
          )
          val recorder = squarewave.recorder
          val wavPoolListener = squarewave.eventDataListener

          enterState(
              BackendInitialized(
                  AudioBackendRecordingWorkflow(
                      readerMessenger,
                      recorder,
                      wavPoolListener,
                      lifecycleListener
                  )
              ),
              Ready
          )
        }
    )
  }

  /**
   * InitializingBackend holds no data. BackendInitialized carries the child workflow that render
   * hosts.
   */
  sealed class State {
    object InitializingBackend : State()
    data class BackendInitialized(val swipesWorkflow: AudioBackendRecordingWorkflow) : State()
  }

  companion object {
    const val INITIALIZE_WORKER_KEY = "Initialize"
    /**
     * This is the key under which render starts the recording child.
     */
    const val SWIPES_RUNNING_WORKFLOW_KEY = "SwipesRunning"
  }
}
