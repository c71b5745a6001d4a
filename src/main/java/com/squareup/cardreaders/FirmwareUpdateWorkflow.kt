/*
 * Drives a card reader through a firmware update over a series of render passes. Each state starts
 * workers that send a reader message, call the update server or listen on the messenger's
 * responses, and their handlers move to the next FirmwareUpdateState. The path runs from starting
 * the feature, to requesting the manifest, posting it to the server with the comms protocol
 * versions and reader type, and streaming the returned assets, to completion. An empty asset list
 * goes straight to Complete. Each render also returns a FirmwareUpdateReadiness, where blocking
 * updates and failures become not-ready results.
 */
package com.squareup.cardreaders

import com.squareup.cardreader.CardReaderConstants
import com.squareup.cardreader.ReaderMessage
import com.squareup.cardreader.ReaderMessage.ReaderInput.FirmwareUpdateFeatureMessage.InitializeFirmwareUpdateFeature
import com.squareup.cardreader.ReaderMessage.ReaderOutput.CardReaderFeatureOutput.OnCommsVersionAcquired
import com.squareup.cardreader.ReaderMessage.ReaderOutput.FirmwareUpdateFeatureOutput
import com.squareup.cardreader.ReaderMessage.ReaderOutput.FirmwareUpdateFeatureOutput.ReceivedManifest
import com.squareup.cardreader.ReaderMessage.ReaderOutput.FirmwareUpdateFeatureOutput.UpdateComplete
import com.squareup.cardreader.ReaderMessage.ReaderOutput.FirmwareUpdateFeatureOutput.UpdateProgress
import com.squareup.cardreader.SingleCardreaderMessenger
import com.squareup.cardreader.dipper.FirmwareUpdateService
import com.squareup.cardreader.lcr.CrCommsVersionResult
import com.squareup.cardreader.lcr.CrFirmwareFeatureResult
import com.squareup.cardreaders.FirmwareUpdateReadiness.NotReady.NotReadyFailed
import com.squareup.cardreaders.FirmwareUpdateReadiness.NotReady.UpdatingBlocking
import com.squareup.cardreaders.FirmwareUpdateReadiness.NotUpdating
import com.squareup.cardreaders.FirmwareUpdateReadiness.UpdatingNonBlocking
import com.squareup.cardreaders.FirmwareUpdateState.Complete
import com.squareup.cardreaders.FirmwareUpdateState.Completing
import com.squareup.cardreaders.FirmwareUpdateState.FirmwareUpdateFailed
import com.squareup.cardreaders.FirmwareUpdateState.RequestingManifest
import com.squareup.cardreaders.FirmwareUpdateState.SendingManifestToServer
import com.squareup.cardreaders.FirmwareUpdateState.UpdatingFirmware
import com.squareup.cardreaders.FirmwareUpdateState.WaitingForInit
import com.squareup.protos.client.tarkin.Asset
import com.squareup.protos.client.tarkin.AssetUpdateRequest
import com.squareup.protos.client.tarkin.AssetUpdateRequest.CommsProtocolVersion
import com.squareup.protos.client.tarkin.AssetUpdateResponse
import com.squareup.protos.client.tarkin.ReaderType
import com.squareup.receiving.SuccessOrFailure
import io.reactivex.BackpressureStrategy
import kotlin.reflect.typeOf
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.reactive.asFlow
import kotlinx.coroutines.rx2.await
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.StatefulWorkflow
import shadow.com.squareup.workflow.TypedWorker
import shadow.com.squareup.workflow.Worker
import shadow.com.squareup.workflow.Worker.Companion.timer
import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow.WorkflowAction.Companion.enterState
import shadow.com.squareup.workflow.WorkflowAction.Companion.noAction
import shadow.okio.ByteString
import shadow.timber.log.Timber

/**
 * Maps the reader type to the server's reader type. R4 and X2B throw
 * UnsupportedOperationException, which propagates out of sendManifest during render.
 */
internal fun CardreaderType.toTarkinType(): ReaderType {
  return when (this) {
    CardreaderType.R4 -> throw UnsupportedOperationException("R4 does not use firmware.")
    CardreaderType.R6 -> ReaderType.R6
    CardreaderType.R12 -> ReaderType.R12
    CardreaderType.R12C -> ReaderType.R12C
    CardreaderType.X2 -> ReaderType.X2
    CardreaderType.X2B -> throw UnsupportedOperationException("X2B is not supported yet.")
    CardreaderType.T2 -> ReaderType.T2
    CardreaderType.T2B -> ReaderType.T2B
  }
}

/**
 * Props supply the reader type, and state is FirmwareUpdateState. The workflow has no output and
 * renders a FirmwareUpdateReadiness. One messenger is shared by the send workers, the response
 * listeners and AssetUpdateWorker.
 */
internal class FirmwareUpdateWorkflow(
  private val messenger: SingleCardreaderMessenger,
  private val firmwareUpdateService: FirmwareUpdateService,
  private val commsVersion: OnCommsVersionAcquired,
  private val cardreaderConstants: CardReaderConstants,
  private val logger: StateLogger
) : StatefulWorkflow<ReaderReadinessInput, FirmwareUpdateState, Unit, FirmwareUpdateReadiness>() {
  override fun initialState(
    props: ReaderReadinessInput,
    snapshot: Snapshot?
  ): FirmwareUpdateState {
    // The snapshot is ignored, which matches snapshotState returning EMPTY.
    return WaitingForInit
  }

  override fun render(
    props: ReaderReadinessInput,
    state: FirmwareUpdateState,
    context: RenderContext<FirmwareUpdateState, Unit>
  ): FirmwareUpdateReadiness {
    logger.onRendered(state)
    return when (state) {
      WaitingForInit -> {
        // The message goes out when the worker starts. doesSameWorkAs keeps one worker per message
        // class across re-renders, so the message is not sent again.
        sendReaderMessage(
            context,
            InitializeFirmwareUpdateFeature
        ) { enterState(RequestingManifest) }
        NotUpdating
      }

      // The request is sent and the ReceivedManifest listener is set up in the same pass. A
      // received manifest moves the workflow to SendingManifestToServer with that manifest.
      RequestingManifest -> {
        sendReaderMessage(
            context,
            ReaderMessage.ReaderInput.FirmwareUpdateFeatureMessage.RequestManifest
        )
        context.onReaderResponse<ReceivedManifest> { receivedManifest ->
          enterState(SendingManifestToServer(receivedManifest))
        }
        NotUpdating
      }

      is SendingManifestToServer -> {
        context.runningWorker(
            worker = sendManifest(state.manifestInfo.manifest, props.cardreaderType),
            handler = { result ->
              when (result) {
                is SuccessOrFailure.HandleSuccess -> {
                  Timber.d("Firmware update server request successful.")
                  // Any asset at all means an update is needed, and one blocking asset makes the
                  // whole update blocking. Example: two assets, one with is_blocking true, gives
                  // UpdatingFirmware(isBlocking = true, percentage = 0).
                  if (checkAssetForFwup(result.response)) {
                    val assets = result.response.assets
                    val isBlocking = checkAssetsForBlocking(assets)
                    enterState(
                        UpdatingFirmware(
                            AssetUpdateWorker(assets, messenger),
                            isBlocking,
                            0
                        )
                    )
                  } else {
                    // With no assets there is nothing to install, so the workflow reports
                    // NotUpdating from here on.
                    enterState(Complete)
                  }
                }

                is SuccessOrFailure.ShowFailure -> {
                  Timber.d("Firmware update server request failed. Reason: %s", result)
                  // A server failure is recorded as non-blocking. Whether the reader is then not
                  // ready depends only on the comms version result.
                  enterState(FirmwareUpdateFailed(false))
                }
              }
            }
        )
        NotUpdating
      }

      is UpdatingFirmware -> {
        // A success result changes nothing, since UpdateComplete signals completion. Any other
        // result fails the update and keeps the blocking flag for the readiness decision.
        context.runningWorker(state.worker) {
          if (it == CrFirmwareFeatureResult.CR_FIRMWARE_UPDATE_FEATURE_RESULT_SUCCESS) {
            noAction()
          } else {
            enterState(FirmwareUpdateFailed(state.isBlocking))
          }
        }
        // The copy keeps the same worker, so the running asset worker is not replaced when the
        // percentage changes.
        context.onReaderResponse<UpdateProgress> { progress ->
          enterState(state.copy(percentage = progress.percentage))
        }
        context.onReaderResponse<UpdateComplete> {
          enterState(Completing(isBlocking = state.isBlocking))
        }
        // Blocking updates are reported under NotReady. Non-blocking ones use the
        // UpdatingNonBlocking readiness, which is outside NotReady.
        if (state.isBlocking) {
          UpdatingBlocking(state.percentage)
        } else {
          UpdatingNonBlocking(state.percentage)
        }
      }

      is Completing -> {
        // A zero-delay timer moves to Complete on a later pass, so this render first reports 100
        // percent.
        context.runningWorker(timer(0)) {
          enterState(Complete)
        }
        if (state.isBlocking) {
          UpdatingBlocking(100)
        } else {
          UpdatingNonBlocking(100)
        }
      }

      Complete -> {
        NotUpdating
      }

      is FirmwareUpdateFailed -> {
        // If the comms version result demands a firmware update, any failure leaves the reader not
        // ready. Otherwise only a server-blocking failure does. Example: serverBlockingUpdate
        // false with any other comms result gives NotUpdating.
        if (
          commsVersion.resultValue ==
              CrCommsVersionResult.CR_CARDREADER_COMMS_VERSION_RESULT_FIRMWARE_UPDATE_REQUIRED
        ) {
          return NotReadyFailed
        }
        return if (state.serverBlockingUpdate) {
          NotReadyFailed
        } else {
          NotUpdating
        }
      }
    }
  }

  /**
   * Without a handler, any worker output maps to noAction.
   */
  private fun sendReaderMessage(
    context: RenderContext<FirmwareUpdateState, Unit>,
    message: ReaderMessage.ReaderInput.FirmwareUpdateFeatureMessage,
    handler: (() -> WorkflowAction<FirmwareUpdateState, Unit>)? = null
  ) {
    context.runningWorker(
        worker = SendMessageWorker(message),
        handler = { handler?.invoke() ?: noAction() }
    )
  }

  // Runs [handler] for every reader response of the given type.
  @OptIn(ExperimentalStdlibApi::class)
  private inline fun <reified Type : FirmwareUpdateFeatureOutput> RenderContext<
      FirmwareUpdateState,
      Unit>.onReaderResponse(handler: (Type) -> WorkflowAction<FirmwareUpdateState, Unit>) {
    // Filters the messenger's responses down to Type and buffers them while bridging Rx to Flow,
    // so bursts of progress events are not dropped. The typeOf key tells listeners for different
    // response types apart.
    runningWorker(
        worker = TypedWorker(
            typeOf<Type>(),
            messenger.responses
                .ofType(Type::class.java)
                .toFlowable(BackpressureStrategy.BUFFER)
                .asFlow()
        ),
        handler = { message -> handler(message) }
    )
  }

  /**
   * True if any asset is blocking. An empty list gives false, but render only calls this after
   * checking that the list is not empty.
   */
  private fun checkAssetsForBlocking(assets: List<Asset>): Boolean {
    return assets.any {
      it.is_blocking
    }
  }

  @OptIn(ExperimentalStdlibApi::class)
  private fun sendManifest(
    manifest: ByteArray,
    cardreaderType: CardreaderType
  ): Worker<SuccessOrFailure<AssetUpdateResponse>> {
    // Protocol versions come from the card reader constants, so the server sees which comms layers
    // the reader stack speaks.
    val commproVersion = 
    CommsProtocolVersion
    .Builder()
    .transport(cardreaderConstants.transportProtocolVersion())
    .app(cardreaderConstants.appProtocolVersion())
    .ep(cardreaderConstants.epProtocolVersion())
    .build()
    // The request holds the raw manifest bytes, the comms versions and the server-side reader
    // type.
    val request = 
    AssetUpdateRequest
    .Builder()
    .manifest(ByteString.of(*manifest))
    .libcardreader_comms_version(commproVersion)
    .reader_type(cardreaderType.toTarkinType())
    .build()
    val single = firmwareUpdateService
    .send(request)
    .successOrFailure()
    // Emits the single server response once it arrives.
    val flow = suspend { single.await()!! }.asFlow()
    // The worker emits one server result and then finishes.
    return TypedWorker(typeOf<SuccessOrFailure<AssetUpdateResponse>>(), flow)
  }

  private fun checkAssetForFwup(assetUpdateResponse: AssetUpdateResponse): Boolean {
    return assetUpdateResponse.assets.isNotEmpty()
  }

  /**
   * Nothing is saved, so a restored workflow starts over at WaitingForInit.
   */
  override fun snapshotState(state: FirmwareUpdateState): Snapshot = Snapshot.EMPTY

  /**
   * Inner class so it can send through the workflow's messenger.
   */
  inner class SendMessageWorker(private val message: ReaderMessage.ReaderInput) :
    Worker<Unit> {
    /**
     * Workers whose messages share a class count as the same work, so a re-render does not resend.
     * Two different messages of one class in a single pass would count as one worker.
     */
    override fun doesSameWorkAs(otherWorker: Worker<*>): Boolean {
      return otherWorker is SendMessageWorker &&
          message::class == otherWorker.message::class
    }

    /**
     * The message is sent when the flow is collected, and the flow emits no values.
     */
    override fun run(): Flow<Unit> = flow {
      messenger.send(message)
    }
  }
}
