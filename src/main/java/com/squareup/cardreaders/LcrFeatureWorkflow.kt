/*
 * Drives one card reader from feature creation to a ready state as a workflow state machine,
 * emitting the reader's type and capabilities, or a failure, to its parent. Rendering starts in
 * CreatingFeatures, where a worker sends the feature-creation message and waits for the reader's
 * lifecycle reply. It then passes through the backend, LCR and, for smart readers, reader-status
 * initialization child workflows. Once features exist, each render keeps the backend child and a
 * teardown worker running, so leaving those states cleans up the reader features. featuresFor maps
 * a reader type to its fixed capability flags.
 */
package com.squareup.cardreaders

import com.squareup.cardreader.ReaderMessage.ReaderInput
import com.squareup.cardreader.ReaderMessage.ReaderOutput.Lifecycle
import com.squareup.cardreader.SingleCardreaderMessenger
import com.squareup.cardreaders.BackendOutput.Ready
import com.squareup.cardreaders.LcrOutput.MagstripeReady
import com.squareup.cardreaders.LcrOutput.SmartReady
import com.squareup.cardreaders.LcrState.CreatingFeatures
import com.squareup.cardreaders.LcrState.FailedToInit
import com.squareup.cardreaders.LcrState.HasFeatures
import com.squareup.cardreaders.LcrState.HasFeatures.InitializingBackend
import com.squareup.cardreaders.LcrState.HasFeatures.InitializingLcr
import com.squareup.cardreaders.LcrState.HasFeatures.InitializingReaderStatus
import com.squareup.cardreaders.LcrState.HasFeatures.MagstripeReaderReady
import com.squareup.cardreaders.LcrState.HasFeatures.SmartReaderReady
import io.reactivex.BackpressureStrategy.BUFFER
import io.reactivex.Observable
import kotlinx.coroutines.reactive.asFlow
import shadow.com.squareup.workflow.LifecycleWorker
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.StatefulWorkflow
import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow.WorkflowAction.Companion.enterState
import shadow.com.squareup.workflow.WorkflowAction.Companion.noAction
import shadow.com.squareup.workflow.asWorker
import shadow.com.squareup.workflow.runningWorker
import shadow.timber.log.Timber

class LcrFeatureWorkflow(
    private val readerMessenger: SingleCardreaderMessenger,
    private val backendWorkflow: BackendWorkflow,
    private val logger: StateLogger,
    private val lcrInitWorkflow: LcrInitializationWorkflow,
    private val readerStatusInitWorkflow: ReaderStatusInitializationWorkflow
) :
    StatefulWorkflow<CardreaderIdentifier, LcrState, LcrOutput, Unit>() {

    // Cleans up the reader features once the workflow stops running in a HasFeatures state.
    private val teardownWorker = object : LifecycleWorker() {
        // Called when the worker is no longer rendered, which happens when the state leaves
        // HasFeatures (for example into FailedToInit) or when the whole workflow stops.
        override fun onStopped() {
            Timber.d("teardown lcr")
            readerMessenger.send(ReaderInput.Lifecycle.CleanupFeatures)
        }
    }

    /**
     * The snapshot is ignored and snapshotState always returns an empty one, so a restored
     * workflow starts again from CreatingFeatures.
     */
    override fun initialState(
        props: CardreaderIdentifier,
        snapshot: Snapshot?
    ): LcrState = CreatingFeatures

    override fun render(
        props: CardreaderIdentifier,
        state: LcrState,
        context: RenderContext<LcrState, in LcrOutput>
    ): Unit {
        logger.onRendered(state)
        // Rendering the same worker on every HasFeatures pass keeps it alive, and the first pass
        // without it triggers onStopped.
        if (state is HasFeatures) {
            context.runningWorker(teardownWorker)
        }

        when {
            state is CreatingFeatures -> {
                context.runningWorker(
                    readerMessenger.responses
                        .doAfterSubscribe {
                            // Sending only after subscription means the CreatedFeatures reply
                            // cannot arrive before anyone is listening, and BUFFER holds every
                            // lifecycle event until the flow collects it.
                            readerMessenger.send(backendWorkflow.featureCreationMessage())
                        }
                        .ofType(Lifecycle::class.java)
                        .toFlowable(BUFFER)
                        .asFlow()
                        .asWorker(),
                    "creatingfeatures"
                ) { readerResponse ->
                    Timber.d("readerResponse: %s", readerResponse)
                    when (readerResponse) {
                        Lifecycle.CreatedFeatures -> {
                            // This worker is only rendered in CreatingFeatures, so moving to
                            // InitializingBackend also ends the subscription.
                            enterState(InitializingBackend)
                        }
                        // Either error reply throws IllegalStateException from the action, which
                        // fails the workflow instead of emitting LcrOutput.Failed.
                        Lifecycle.Error.NonExistantCardReader -> {
                            error("Shouldn't be able to get NonExistantCardReader here.")
                        }
                        Lifecycle.Error.DuplicateCardreader -> {
                            error("Unexpected duplicate reader.")
                        }
                    }
                }

            }
            state == InitializingBackend -> {
                context.renderChild(backendWorkflow, Unit) {
                    when (it) {
                        Ready -> enterState(InitializingLcr)
                        // FailedToInit is not a HasFeatures state, so this transition stops the
                        // teardown worker, which sends CleanupFeatures while the parent receives
                        // Failed.
                        BackendOutput.Failed -> enterState(FailedToInit, LcrOutput.Failed)
                    }
                }
            }
            state == InitializingLcr -> {
                // The backend child is rendered again with a no-op handler in every later state so
                // that it keeps running, since a child left out of a render pass is stopped.
                context.renderChild(backendWorkflow, Unit) {
                    noAction()
                }
                context.renderChild(lcrInitWorkflow, props) { output ->
                    when (output) {
                        LcrInitOutput.Failed -> {
                            enterState(FailedToInit, LcrOutput.Failed)
                        }
                        is LcrInitOutput.MagstripeReady -> {
                            // Magstripe readers skip reader-status initialization and are reported
                            // as R4 through readyR4.
                            readyR4()
                        }
                        is LcrInitOutput.SmartReady -> {
                            enterState(
                                InitializingReaderStatus(
                                    output.commsVersion,
                                    output.readerType,
                                    output.tamperState
                                )
                            )
                        }
                    }
                }
            }
            state is InitializingReaderStatus -> {
                context.renderChild(backendWorkflow, Unit) {
                    noAction()
                }
                val features = featuresFor(state.readerType)
                // Any output from the status child completes setup. It becomes the status field of
                // SmartReady, next to the comms version and tamper state carried over in
                // InitializingReaderStatus.
                context.renderChild(
                    readerStatusInitWorkflow,
                    ReaderStatusProp(state.readerType, features)
                ) { output ->
                    enterState(
                        SmartReaderReady,
                        SmartReady(
                            state.readerType,
                            features,
                            state.commsVersion,
                            output,
                            state.tamperState
                        )
                    )
                }
            }
            // MagstripeReaderReady is built with a reader type, so it needs an is check, while
            // SmartReaderReady is matched by equality. Both ready states only keep the backend
            // alive.
            state is MagstripeReaderReady || state == SmartReaderReady -> {
                context.renderChild(backendWorkflow, Unit) {
                    noAction()
                }
            }
        }

        return Unit
    }

    /**
     * Pairs the MagstripeReaderReady state with an output holding R4's features: swipes only, with
     * no dips, taps, battery or secure session.
     */
    private fun readyR4(): WorkflowAction<LcrState, LcrOutput> {
        val mst = CardreaderType.R4
        return enterState(
            MagstripeReaderReady(mst),
            MagstripeReady(mst, featuresFor(mst))
        )
    }

    override fun snapshotState(state: LcrState): Snapshot = Snapshot.EMPTY
}

/**
 * Returns a new anonymous flags object on each call. For example, R12C yields dips, EMV taps, TMN
 * taps, battery and secure session but no swipes, and R12 differs from it only by lacking TMN
 * taps. T2B instead supports swipes but has no battery and needs no secure session.
 */
fun featuresFor(type: CardreaderType): CardreaderFeatures {
  return when (type) {
    CardreaderType.R12C -> object : CardreaderFeatures {
      override val supportsEmvDips = true
      override val supportsEmvTaps = true
      override val supportsSwipes = false
      override val supportsTmnTaps = true
      override val hasBattery = true

      override val needsSecureSession = true
    }
    CardreaderType.R12 -> object : CardreaderFeatures {
      override val supportsEmvDips = true
      override val supportsEmvTaps = true
      override val supportsSwipes = false
      override val supportsTmnTaps = false
      override val hasBattery = true

      override val needsSecureSession = true
    }
    CardreaderType.T2B -> object : CardreaderFeatures {
      override val supportsEmvDips = true
      override val supportsEmvTaps = true
      override val supportsSwipes = true
      override val supportsTmnTaps = true
      override val hasBattery = false

      override val needsSecureSession = false
    }
    CardreaderType.T2 -> object : CardreaderFeatures {
      override val supportsEmvDips = true
      override val supportsEmvTaps = true
      override val supportsSwipes = true
      override val supportsTmnTaps = false
      override val hasBattery = false

      override val needsSecureSession = false
    }
    CardreaderType.R4 -> object : CardreaderFeatures {
      override val supportsEmvDips = false
      override val supportsEmvTaps = false
      override val supportsSwipes = true
      override val supportsTmnTaps = false
      override val hasBattery = false

      override val needsSecureSession = false
    }
    CardreaderType.R6 -> TODO()
    CardreaderType.X2 -> TODO()
    CardreaderType.X2B -> TODO()
  }
}

// The merged empty source completes as soon as it is subscribed, so sideEffect runs right after subscription.
fun <T : Any> Observable<T>.doAfterSubscribe(sideEffect: () -> Unit): Observable<T> = mergeWith(
    Observable.empty<T>()
        .doOnComplete { sideEffect() }
)
