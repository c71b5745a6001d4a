/*
 * Drives a card reader from first contact to ready by walking LcrInitState one step per reader
 * reply; render starts the worker for the current state. Each worker listens on the messenger's
 * response stream, often sending its request only once subscribed, and its handler picks the next
 * state. Smart readers go through comms version, reader ready (which sends the feature init
 * messages), feature flags, tamper status, optional tamper data and a server tamper report, then
 * end in Ready with a SmartReady output. Audio readers end early as magstripe, and unknown types
 * or flag failures end in Failed.
 */
package com.squareup.cardreaders

import com.squareup.cardreader.ReaderMessage.ReaderInput.CardReaderFeatureMessage.InitializeCardReaderFeature
import com.squareup.cardreader.ReaderMessage.ReaderInput.EventLogFeatureMessage.InitializeEventLogFeature
import com.squareup.cardreader.ReaderMessage.ReaderInput.PaymentFeatureMessage.InitializePaymentFeature
import com.squareup.cardreader.ReaderMessage.ReaderInput.PowerFeatureMessage.InitializePowerFeature
import com.squareup.cardreader.ReaderMessage.ReaderInput.SystemFeatureMessage.InitializeSystemFeature
import com.squareup.cardreader.ReaderMessage.ReaderInput.SystemFeatureMessage.SetFeatureFlags
import com.squareup.cardreader.ReaderMessage.ReaderInput.TamperFeatureMessage.ClearFlaggedStatus
import com.squareup.cardreader.ReaderMessage.ReaderInput.TamperFeatureMessage.InitializeTamperFeature
import com.squareup.cardreader.ReaderMessage.ReaderInput.TamperFeatureMessage.RequestTamperData
import com.squareup.cardreader.ReaderMessage.ReaderInput.TamperFeatureMessage.RequestTamperStatus
import com.squareup.cardreader.ReaderMessage.ReaderInput.UserInteractionFeatureMessage.InitializeUserInteractionFeature
import com.squareup.cardreader.ReaderMessage.ReaderOutput.CardReaderFeatureOutput.OnCardReaderFeatureInitialized
import com.squareup.cardreader.ReaderMessage.ReaderOutput.CardReaderFeatureOutput.OnCommsVersionAcquired
import com.squareup.cardreader.ReaderMessage.ReaderOutput.CardReaderFeatureOutput.OnReaderReady
import com.squareup.cardreader.ReaderMessage.ReaderOutput.SystemFeatureOutput.FeatureFlagsFailed
import com.squareup.cardreader.ReaderMessage.ReaderOutput.SystemFeatureOutput.FeatureFlagsSuccess
import com.squareup.cardreader.ReaderMessage.ReaderOutput.TamperFeatureOutput.OnTamperData
import com.squareup.cardreader.ReaderMessage.ReaderOutput.TamperFeatureOutput.OnTamperStatus
import com.squareup.cardreader.SingleCardreaderMessenger
import com.squareup.cardreader.lcr.CrCardreaderType
import com.squareup.cardreader.lcr.CrCardreaderType.CR_CARDREADER_READER_TYPE_R12
import com.squareup.cardreader.lcr.CrCardreaderType.CR_CARDREADER_READER_TYPE_R12C
import com.squareup.cardreader.lcr.CrCardreaderType.CR_CARDREADER_READER_TYPE_R4
import com.squareup.cardreader.lcr.CrCardreaderType.CR_CARDREADER_READER_TYPE_R6
import com.squareup.cardreader.lcr.CrCardreaderType.CR_CARDREADER_READER_TYPE_T2
import com.squareup.cardreader.lcr.CrCardreaderType.CR_CARDREADER_READER_TYPE_T2B
import com.squareup.cardreader.lcr.CrCardreaderType.CR_CARDREADER_READER_TYPE_X2
import com.squareup.cardreader.lcr.CrCardreaderType.CR_CARDREADER_READER_TYPE_X2B
import com.squareup.cardreader.lcr.CrTamperStatus.CR_TAMPER_STATUS_FLAGGED
import com.squareup.cardreader.lcr.CrTamperStatus.CR_TAMPER_STATUS_NORMAL
import com.squareup.cardreader.lcr.CrTamperStatus.CR_TAMPER_STATUS_TAMPERED
import com.squareup.cardreader.lcr.CrTamperStatus.CR_TAMPER_STATUS_UNKNOWN
import com.squareup.cardreaders.CardreaderIdentifier.AudioCardreaderIdentifier
import com.squareup.cardreaders.CardreaderIdentifier.BleCardreaderIdentifier
import com.squareup.cardreaders.CardreaderIdentifier.InternalCardreaderIdentifier
import com.squareup.cardreaders.LcrInitOutput.SmartReady
import com.squareup.cardreaders.TamperState.NotTampered
import com.squareup.cardreaders.TamperState.Tampered.TamperedUseDefaultStrings
import com.squareup.cardreaders.TamperState.Tampered.TamperedWithServerStrings
import com.squareup.protos.client.tarkin.ReaderType
import com.squareup.protos.client.tarkin.ReportDamagedReaderRequest
import com.squareup.protos.client.tarkin.ReportDamagedReaderResponse
import com.squareup.receiving.SuccessOrFailure
import com.squareup.receiving.SuccessOrFailure.HandleSuccess
import com.squareup.receiving.SuccessOrFailure.ShowFailure
import com.squareup.server.DamagedReaderService
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.StatefulWorkflow
import shadow.com.squareup.workflow.Worker
import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow.WorkflowAction.Companion.enterState
import shadow.com.squareup.workflow.WorkflowAction.Companion.noAction
import shadow.com.squareup.workflow.rx2.asWorker
import shadow.okio.ByteString.Companion.toByteString
import shadow.timber.log.Timber

private const val WORKER_KEY = "init_worker"

/**
 * Maps the LCR reader type to CardreaderType, e.g. CR_CARDREADER_READER_TYPE_X2B to X2B; any other
 * value yields null, which the reader-ready step turns into Failed.
 */
internal fun CrCardreaderType.decodeReaderType() =
  when (this) {
    CR_CARDREADER_READER_TYPE_R4 -> CardreaderType.R4
    CR_CARDREADER_READER_TYPE_R6 -> CardreaderType.R6
    CR_CARDREADER_READER_TYPE_R12 -> CardreaderType.R12
    CR_CARDREADER_READER_TYPE_R12C -> CardreaderType.R12C
    CR_CARDREADER_READER_TYPE_T2 -> CardreaderType.T2
    CR_CARDREADER_READER_TYPE_T2B -> CardreaderType.T2B
    CR_CARDREADER_READER_TYPE_X2 -> CardreaderType.X2
    CR_CARDREADER_READER_TYPE_X2B -> CardreaderType.X2B
    else -> null
  }

/**
 * Converts to the server's reader type for the tamper report; the when names every CardreaderType,
 * and R4 throws IllegalArgumentException instead of mapping, so building a report for an R4 fails.
 */
internal fun CardreaderType.toTarkinReaderType(): ReaderType {
  return when (this) {
    CardreaderType.R4 -> throw IllegalArgumentException("Invalid reader type for tarkin: $this")
    CardreaderType.R6 -> ReaderType.R6
    CardreaderType.R12 -> ReaderType.R12
    CardreaderType.R12C -> ReaderType.R12C
    CardreaderType.X2 -> ReaderType.X2
    CardreaderType.T2 -> ReaderType.T2
    CardreaderType.T2B -> ReaderType.T2B
    CardreaderType.X2B -> ReaderType.X2B
  }
}

/**
 * Builds the card reader feature init message; only the internal reader passes true, while audio
 * and BLE pass false.
 */
internal fun lcrInitMessage(identifier: CardreaderIdentifier): InitializeCardReaderFeature {
  return when(identifier) {
    is AudioCardreaderIdentifier -> InitializeCardReaderFeature(false)
    is InternalCardreaderIdentifier -> InitializeCardReaderFeature(true)
    is BleCardreaderIdentifier -> InitializeCardReaderFeature(false)
  }
}

/**
 * Stateful workflow taking the reader identifier as props, with a Unit rendering; parents learn
 * the result only through the LcrInitOutput emitted when a terminal state is entered.
 */
class LcrInitializationWorkflow(
  private val readerMessenger: SingleCardreaderMessenger,
  private val initParameters: CardreaderInitParameters,
  private val tamperService: DamagedReaderService,
  private val logger: StateLogger
) : StatefulWorkflow<CardreaderIdentifier, LcrInitState, LcrInitOutput, Unit>() {
  override fun render(
    props: CardreaderIdentifier,
    state: LcrInitState,
    context: RenderContext<LcrInitState, in LcrInitOutput>
  ) {
    // Reports every render, and so every state visited, to the logger.
    logger.onRendered(state)

    when (state) {
      is LcrInitState.WaitingForCommsVersion -> {
        // Sends the init message only after subscribing, so a reply that comes back at once is
        // still seen by this worker.
        context.runningWorker(
          readerMessenger.responses
            .doAfterSubscribe {
              readerMessenger.send(props.lcrInitMessage())
            }
            .asWorker(),
          "init_worker"
        ) { lcrMessage ->
          when (lcrMessage) {
            is OnCommsVersionAcquired -> {
              // Keeps the comms version message itself so it can be carried through every later
              // state into SmartReady.
              enterState(LcrInitState.WaitingForReaderReady(lcrMessage))
            }

            is OnCardReaderFeatureInitialized -> {
              when (props) {
                /*
                 * The audio reader never reports OnReaderReady, so it is ready as a magstripe
                 * reader once its feature is initialized.
                 */
                is AudioCardreaderIdentifier -> completeMagstripe()
                /*
                 * The BLE and internal readers report a comms version later. Ignore this message.
                 */
                is BleCardreaderIdentifier, is InternalCardreaderIdentifier -> noAction()
              }
            }

            else -> {
              // Any other reply is ignored while waiting, so the state stays put.
              noAction()
            }
          }
        }
      }

      is LcrInitState.WaitingForReaderReady -> {
        // Sends nothing here; it only waits for the reader to announce OnReaderReady on its own.
        context.runningWorker(readerMessenger.responses.asWorker(), "init_worker") { lcrMessage ->
          when (lcrMessage) {
            is OnReaderReady -> {
              // Decodes the reported type; a value outside the eight known types fails the whole
              // initialization.
              when (val type = lcrMessage.readerType.decodeReaderType()) {
                null -> {
                  Timber.d("unknown reader type: ${lcrMessage.readerType}")
                  completeFailed()
                }

                else -> {
                  // Sends the remaining feature init messages back to back without waiting for any
                  // reply, then moves on at once; the payment feature takes mcc and currencyCode
                  // from initParameters.
                  readerMessenger.send(InitializeSystemFeature)
                  readerMessenger.send(InitializeEventLogFeature)
                  readerMessenger.send(InitializeTamperFeature)
                  readerMessenger.send(InitializePowerFeature)
                  readerMessenger.send(InitializeUserInteractionFeature)
                  readerMessenger.send(
                    InitializePaymentFeature(
                      mcc = initParameters.mcc,
                      currencyCode = initParameters.currencyCode
                    )
                  )

                  enterState(
                    LcrInitState.WaitingForFeatureFlags(
                      commsVersion = state.commsVersion,
                      readerType = type
                    )
                  )
                }
              }
            }

            else -> noAction()
          }
        }
      }

      is LcrInitState.WaitingForFeatureFlags -> {
        // Once the feature flags are settled, move on to requesting the tamper status.
        val nextState = LcrInitState.WaitingForTamperStatus(
          commsVersion = state.commsVersion,
          readerType = state.readerType
        )

        // A render pass cannot change state by itself, so with no flags a one-shot Worker.from
        // that emits once is run only to trigger the transition on its output.
        if (initParameters.featureFlags.isEmpty()) {
          // No flags to send, so go straight on to the tamper status.
          context.runningWorker(Worker.from { }, "features->tamper") {
            enterState(nextState)
          }
        } else {
          // Only FeatureFlagsSuccess advances, and FeatureFlagsFailed ends in Failed; any other
          // reply leaves the state waiting.
          context.runningWorker(
            readerMessenger.responses
              .doAfterSubscribe {
                Timber.d("feature flags please")
                readerMessenger.send(SetFeatureFlags(initParameters.featureFlags))
              }
              .asWorker(),
            "featureflags"
          ) {
            when (it) {
              is FeatureFlagsSuccess -> enterState(nextState)
              is FeatureFlagsFailed -> completeFailed()
              else -> noAction()
            }
          }
        }
      }

      is LcrInitState.WaitingForTamperStatus -> {
        // The stream is filtered to OnTamperStatus, so the handler sees only tamper status
        // replies, and the request goes out once subscribed.
        context.runningWorker(
          readerMessenger.responses
            .ofType(OnTamperStatus::class.java)
            .doAfterSubscribe { readerMessenger.send(RequestTamperStatus) }
            .asWorker(),
          "tamperstatus"
        ) {
          // TAMPERED, FLAGGED and UNKNOWN report to the server at once with an empty tamper data
          // array, while NORMAL first asks the reader for its tamper data; the status is kept so
          // the server step can interpret the reply.
          when (it.tamperStatus) {
            /*
             * If the reader is already tampered, skip collecting tamper data.
             */
            CR_TAMPER_STATUS_TAMPERED, CR_TAMPER_STATUS_FLAGGED -> {
              enterState(
                LcrInitState.WaitingForTamperServer(
                  commsVersion = state.commsVersion,
                  readerType = state.readerType,
                  tamperStatus = it.tamperStatus,
                  tamperWorker = serverWorker(state.readerType, byteArrayOf())
                )
              )
            }

            /*
             * Unknown tamper status, we have no way of displaying any useful information to the
             * user other than some sort of error.
             */
            CR_TAMPER_STATUS_UNKNOWN -> {
              enterState(
                LcrInitState.WaitingForTamperServer(
                  commsVersion = state.commsVersion,
                  readerType = state.readerType,
                  tamperStatus = it.tamperStatus,
                  tamperWorker = serverWorker(state.readerType, byteArrayOf())
                )
              )
            }

            /*
             * We will begin collecting tamper data to send the server.
             */
            CR_TAMPER_STATUS_NORMAL -> {
              enterState(
                LcrInitState.WaitingForTamperData(
                  commsVersion = state.commsVersion,
                  readerType = state.readerType,
                  tamperStatus = it.tamperStatus
                )
              )
            }
          }
        }
      }

      is LcrInitState.WaitingForTamperData -> {
        // The first OnTamperData reply is turned straight into the server report, keeping the
        // status learned in the previous step.
        context.runningWorker(
          readerMessenger.responses
            .ofType(OnTamperData::class.java)
            .doAfterSubscribe { readerMessenger.send(RequestTamperData) }
            .asWorker(),
          "tamperdata"
        ) {
          enterState(
            LcrInitState.WaitingForTamperServer(
              commsVersion = state.commsVersion,
              readerType = state.readerType,
              tamperWorker = serverWorker(state.readerType, it.tamperData),
              tamperStatus = state.tamperStatus
            )
          )
        }
      }

      is LcrInitState.WaitingForTamperServer -> {
        // state.tamperWorker was built once during the transition and stored in the state, so
        // repeated renders run that same worker rather than building a new request each time.
        context.runningWorker(state.tamperWorker) { successOrFailure ->
          val tampered = when (state.tamperStatus) {
            // FLAGGED counts as not tampered here, so a flagged reader whose report succeeds gets
            // ClearFlaggedStatus and ends NotTampered; UNKNOWN counts as tampered.
            CR_TAMPER_STATUS_TAMPERED, CR_TAMPER_STATUS_UNKNOWN -> true
            CR_TAMPER_STATUS_NORMAL, CR_TAMPER_STATUS_FLAGGED -> false
          }

          // Combines the server result with the tampered flag: success plus tampered uses the
          // server's title, description and warranty URL; failure plus tampered falls back to
          // default strings; not tampered gives NotTampered either way, but the flag is cleared
          // only after a success.
          val tamperState: TamperState = when (successOrFailure) {
            is HandleSuccess -> {
              if (tampered) {
                TamperedWithServerStrings(
                  successOrFailure.response.status.localized_title,
                  successOrFailure.response.status.localized_description,
                  successOrFailure.response.warranty_url
                )
              } else {
                readerMessenger.send(ClearFlaggedStatus)
                NotTampered
              }
            }

            // There is nothing we can do if we fail to send this.
            is ShowFailure -> {
              Timber.w("Tamper data failed to send")
              // Example: status UNKNOWN and a failed report give TamperedUseDefaultStrings; status
              // NORMAL and a failed report give NotTampered without sending ClearFlaggedStatus.
              if (tampered) TamperedUseDefaultStrings else NotTampered
            }
          }

          // Ends the flow, emitting SmartReady with the reader type, comms version and tamper
          // state collected along the way.
          enterState(
            LcrInitState.Ready,
            SmartReady(
              readerType = state.readerType,
              commsVersion = state.commsVersion,
              tamperState = tamperState
            )
          )
        }
      }
    }
  }

  /**
   * Terminal failure, used for an unknown reader type and for FeatureFlagsFailed.
   */
  private fun completeFailed(): WorkflowAction<LcrInitState, LcrInitOutput> {
    return enterState(LcrInitState.Failed, LcrInitOutput.Failed)
  }

  /**
   * Used only for the audio reader, which is always reported as R4 with no comms version or tamper
   * state.
   */
  private fun completeMagstripe(): WorkflowAction<LcrInitState, LcrInitOutput> {
    return enterState(
      LcrInitState.Ready,
      LcrInitOutput.MagstripeReady(readerType = CardreaderType.R4)
    )
  }

  /**
   * Reports the reader's tamper data to the server. On success the server responds with strings
   * that describe the tamper condition.
   */
  private fun serverWorker(
    readerType: CardreaderType,
    tamperData: ByteArray
  ): Worker<SuccessOrFailure<ReportDamagedReaderResponse>> {
    // The request carries the merchant token, the reader type (R4 throws in toTarkinReaderType)
    // and the tamper bytes, which are empty for every status except NORMAL.
    val request = ReportDamagedReaderRequest.Builder()
      .merchant_token(initParameters.merchantToken)
      .reader_type(readerType.toTarkinReaderType())
      .tamper_data_message_bytes(tamperData.toByteString())
      .build()

    // The worker's output is a SuccessOrFailure, matched in WaitingForTamperServer as either
    // HandleSuccess or ShowFailure.
    return tamperService.send(request).successOrFailure().asWorker()
  }

  /**
   * Nothing is saved and initialState ignores the snapshot, so a restored workflow restarts the
   * whole handshake from WaitingForCommsVersion.
   */
  override fun snapshotState(state: LcrInitState): Snapshot = Snapshot.EMPTY
  override fun initialState(
    props: CardreaderIdentifier,
    snapshot: Snapshot?
  ): LcrInitState = LcrInitState.WaitingForCommsVersion
}
