/*
 * Forwards carrier-detect events from one card reader's response stream to an EventDataListener
 * while the workflow runs. Each render runs two workers. One is a lifecycle worker that clears the
 * shared CompositeDisposable when it stops. The other hands each OnCarrierDetectEvent's event data
 * to the listener and produces no output.
 */
package com.squareup.cardreaders

import com.squareup.cardreader.ReaderMessage.ReaderOutput.AudioBackendOutput.OnCarrierDetectEvent
import com.squareup.cardreader.SingleCardreaderMessenger
import com.squareup.squarewave.EventDataListener
import com.squareup.wavpool.swipe.Recorder
import io.reactivex.disposables.CompositeDisposable
import shadow.com.squareup.workflow.LifecycleWorker
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.StatelessWorkflow
import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow.runningWorker
import shadow.com.squareup.workflow.rx2.asWorker

class AudioBackendRecordingWorkflow(
  private val readerMessenger: SingleCardreaderMessenger,
  val recorder: Recorder,
  private val eventDataListener: EventDataListener,
  val lifecycleListener: CardreadersLifecycleListener
) : StatelessWorkflow<Unit, Unit, Unit>() {

  val disposable = CompositeDisposable()

  // Releases the workflow's subscriptions once it stops running.
  private val teardownWorker = object : LifecycleWorker() {
    override fun onStopped() {
      disposable.clear()
    }
  }

  override fun render(
    props: Unit,
    context: RenderContext<Nothing, Unit>
  ) {
    context.runningWorker(teardownWorker)

    mapCarrierDetectEventsToListener(context)
  }

  private fun mapCarrierDetectEventsToListener(context: RenderContext<Nothing, Unit>) {
    context.runningWorker(
        readerMessenger.responses.ofType(OnCarrierDetectEvent::class.java)
            .asWorker()
    ) { onCarrierDetectEvent ->
      eventDataListener.onReceiveEventData(onCarrierDetectEvent.eventData)
      // The event is handled only for its side effect, so the action changes no state and emits
      // nothing.
      WorkflowAction.noAction()
    }
  }
}
