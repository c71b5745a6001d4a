package com.squareup.cardreaders

import com.squareup.cardreader.ReaderMessage
import com.squareup.cardreader.ReaderMessage.ReaderInput.SecureSessionFeatureMessage.InitializeSecureSessionFeature
import com.squareup.cardreader.ReaderMessage.ReaderInput.SecureSessionFeatureMessage.NotifySecureSessionServerError
import com.squareup.cardreader.ReaderMessage.ReaderInput.SecureSessionFeatureMessage.ProcessServerMessage
import com.squareup.cardreader.ReaderMessage.ReaderInput.SecureSessionFeatureMessage.RetrySecureSession
import com.squareup.cardreader.ReaderMessage.ReaderOutput.SecureSessionFeatureOutput.OnPinRequested
import com.squareup.cardreader.ReaderMessage.ReaderOutput.SecureSessionFeatureOutput.OnSecureSessionInvalid
import com.squareup.cardreader.ReaderMessage.ReaderOutput.SecureSessionFeatureOutput.OnSecureSessionResult
import com.squareup.cardreader.ReaderMessage.ReaderOutput.SecureSessionFeatureOutput.OnSecureSessionSendToServer
import com.squareup.cardreader.ReaderMessage.ReaderOutput.SecureSessionFeatureOutput.OnSecureSessionValid
import com.squareup.cardreader.ReaderMessage.ReaderOutput.SecureSessionFeatureOutput.SecureSessionResult
import com.squareup.cardreader.SecureSessionService
import com.squareup.cardreader.SingleCardreaderMessenger
import com.squareup.cardreader.asSecureSessionUxHint
import com.squareup.cardreader.lcr.CrSecureSessionResult.CR_SECURESESSION_FEATURE_RESULT_SUCCESS
import com.squareup.cardreaders.SecureSessionReadiness.NotReady
import com.squareup.cardreaders.SecureSessionReadiness.Ready
import com.squareup.cardreaders.SecureSessionState.FeatureInitializationFailed
import com.squareup.cardreaders.SecureSessionState.FeatureInitialized
import com.squareup.cardreaders.SecureSessionState.FeatureInitialized.Denied
import com.squareup.cardreaders.SecureSessionState.FeatureInitialized.Invalid
import com.squareup.cardreaders.SecureSessionState.FeatureInitialized.ServerError
import com.squareup.cardreaders.SecureSessionState.FeatureInitialized.Valid
import com.squareup.cardreaders.SecureSessionState.FeatureInitialized.WaitingForSecureSession
import com.squareup.cardreaders.SecureSessionState.FeatureInitialized.WaitingForServer
import com.squareup.cardreaders.SecureSessionState.WaitingForFeatureInit
import com.squareup.receiving.SuccessOrFailure.HandleSuccess
import com.squareup.receiving.SuccessOrFailure.ShowFailure
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.StatefulWorkflow
import shadow.com.squareup.workflow.WorkflowAction.Companion.enterState
import shadow.com.squareup.workflow.WorkflowAction.Companion.noAction
import shadow.com.squareup.workflow.rx2.asWorker
import shadow.timber.log.Timber

/**
 * Drives the reader's secure session feature and reports its readiness.
 *
 * @param messenger Message the reader for secure session-related things.
 * @param secureSessionService Performs server requests for secure session.
 * @param retryRequests Input for secure session retry events.
 */
class SecureSessionWorkflow(
    private val messenger: SingleCardreaderMessenger,
    private val secureSessionService: SecureSessionService,
    private val retryRequests: SecureSessionRetryRequests,
    private val logger: StateLogger
) : StatefulWorkflow<Unit, SecureSessionState, Unit, SecureSessionReadiness>() {

  /**
   * The snapshot is ignored, so every start begins by initializing the feature again.
   */
  override fun initialState(
    props: Unit,
    snapshot: Snapshot?
  ): SecureSessionState = WaitingForFeatureInit

  /**
   * The rendering for the state machine. Most of the hard work is here, where we "enter" new states
   * based on reader output and server responses, and map the state to a readiness.
   */
  override fun render(
    props: Unit,
    state: SecureSessionState,
    context: RenderContext<SecureSessionState, in Unit>
  ): SecureSessionReadiness {
    logger.onRendered(state)

    // async actions related to entering states.
    if (state == WaitingForFeatureInit) {
      // Subscribing to this worker is what sends InitializeSecureSessionFeature to the reader, so
      // the feature is initialized only once this state renders.
      context.runningWorker(secureSessionOutputWorker) { lcrMessage ->
        // only care about secure session results while waiting for init.
        if (lcrMessage is SecureSessionResult) {
          // Any result other than success is treated as a failed init. FeatureInitializationFailed
          // runs no workers here, so nothing in this workflow moves out of it.
          if (lcrMessage.result == CR_SECURESESSION_FEATURE_RESULT_SUCCESS) {
            enterState(WaitingForSecureSession)
          } else {
            enterState(FeatureInitializationFailed)
          }
        } else {
          noAction()
        }
      }
    } else if (state is FeatureInitialized) {
      if (state is WaitingForServer) {
        // The key comes from the state, so each WaitingForServer keeps its own server request
        // worker instead of being matched with an earlier one.
        context.runningWorker(
            worker = state.secureSessionRequest,
            key = state.workerUuid
        ) { successOrFailure ->
          when (successOrFailure) {
            is HandleSuccess -> {
              // have success, send reply to reader so it can validate.
              messenger.send(ProcessServerMessage(successOrFailure.response))
              // A server reply does not make the session ready; the reader still has to validate
              // it and report valid or invalid.
              enterState(WaitingForSecureSession)
            }
            is ShowFailure -> {
              // The reader is told the request failed before the state moves to ServerError; retry
              // requests are still handled there because it is an initialized state.
              messenger.send(NotifySecureSessionServerError)
              enterState(ServerError)
            }
          }
        }
      }

      // any time we're initialized, we can be asked to retry.
      context.runningWorker(retryRequests.retryRequests.asWorker()) {
        Timber.d("Retrying secure session")
        // A retry never changes state itself; the reader's next output drives the transition.
        messenger.send(RetrySecureSession)
        noAction()
      }

      // handle output while in any of the initialized states.
      context.runningWorker(secureSessionOutputWorker) { lcrMessage ->
        when (lcrMessage) {
          is OnSecureSessionSendToServer -> {
            Timber.d("secure session send to server: %s", lcrMessage)
            // start the worker that performs the server request.
            enterState(WaitingForServer(serverWorker(lcrMessage.packet)))
          }
          is OnPinRequested -> {
            // pin requests don't drive state changes.
            noAction()
          }
          is OnSecureSessionValid -> {
            Timber.d("secure session valid: %s", lcrMessage)
            enterState(Valid)
          }
          is OnSecureSessionResult -> {
            // A successful result is ignored; only OnSecureSessionValid moves to Valid and so to
            // Ready.
            if (lcrMessage.result != CR_SECURESESSION_FEATURE_RESULT_SUCCESS) {
              Timber.d("secure session denied: %s", lcrMessage)
              enterState(Denied(lcrMessage))
            } else {
              noAction()
            }
          }
          is OnSecureSessionInvalid -> {
            Timber.d("secure session invalid: %s", lcrMessage)
            // stay invalid until retry.
            enterState(Invalid)
          }
          is SecureSessionResult -> {
            // Init results only matter while WaitingForFeatureInit and are ignored once
            // initialized.
            noAction()
          }
        }
      }
    }

    // This when is exhaustive over the states, so any new state needs a readiness mapping here.
    return when (state) {
      WaitingForFeatureInit,
      WaitingForSecureSession,
      is WaitingForServer,
      Invalid -> {
        // valid != true.
        NotReady.WaitingForSecureSession
      }
      Valid -> {
        // this is the only state we emit readiness.
        Ready
      }
      ServerError -> NotReady.ServerError
      is Denied -> state.result.asPublicResult()
      FeatureInitializationFailed -> NotReady.FatalError
    }
  }

  /**
   * A null payload is passed through to the service unchanged.
   */
  private fun serverWorker(payload: ByteArray?) = secureSessionService
      .sendSecureSessionContents(payload)
      .successOrFailure()
      .asWorker()

  /**
   * Nothing is saved, which matches initialState never reading a snapshot.
   */
  override fun snapshotState(state: SecureSessionState) = Snapshot.EMPTY

  /**
   * Secure session output from the reader ([messenger]) as a worker, so the regular workflow
   * mechanisms (runningWorker, etc.) can be used with it.
   */
  private val secureSessionOutputWorker = messenger.responses
      .ofType(ReaderMessage.ReaderOutput.SecureSessionFeatureOutput::class.java)
      .doAfterSubscribe {
        // initialize secure session feature when this worker subscribes to it.
        messenger.send(InitializeSecureSessionFeature)
      }
      .asWorker()
}

/**
 * Carries the reader's UX hint and localized title and description into the public Denied
 * readiness.
 */
private fun OnSecureSessionResult.asPublicResult() = NotReady.Denied(uxHint.asSecureSessionUxHint(),
    localizedTitle, localizedDescription)
