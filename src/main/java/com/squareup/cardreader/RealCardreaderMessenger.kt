/*
 * Routes card reader input messages to per-reader feature holders and publishes reader output to
 * POS subscribers. Each ReaderPayload passes through submit or send into mapToScheduler, which
 * picks a scheduler by message type. Lifecycle messages create or tear down a
 * CardreaderFeatureHolder in the cardreaders map. Every other input is looked up by reader id and
 * handed to that holder. Outputs given to sendResponseToPos are logged and emitted on the
 * responses relay from the POS handler, so CreateFeatures must come before other messages for an
 * id, or they return NonExistantCardReader.
 */
package com.squareup.cardreader

import android.os.Handler
import com.jakewharton.rxrelay2.PublishRelay
import com.squareup.IsReaderSdkApp
import com.squareup.analytics.Analytics
import com.squareup.cardreader.ReaderMessage.ReaderInput
import com.squareup.cardreader.ReaderMessage.ReaderInput.AudioBackendMessage
import com.squareup.cardreader.ReaderMessage.ReaderInput.AudioBackendMessage.DecodeR4Packet
import com.squareup.cardreader.ReaderMessage.ReaderInput.BleBackendMessage
import com.squareup.cardreader.ReaderMessage.ReaderInput.CardReaderFeatureMessage
import com.squareup.cardreader.ReaderMessage.ReaderInput.Lifecycle
import com.squareup.cardreader.ReaderMessage.ReaderInput.Lifecycle.CleanupFeatures
import com.squareup.cardreader.ReaderMessage.ReaderInput.Lifecycle.CreateFeatures
import com.squareup.cardreader.ReaderMessage.ReaderOutput
import com.squareup.cardreader.ReaderMessage.ReaderOutput.CardReaderFeatureOutput
import com.squareup.cardreader.ReaderMessage.ReaderOutput.Success
import com.squareup.cardreaders.Lcr
import com.squareup.cardreaders.Pos
import com.squareup.ms.MinesweeperTicket
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Provider
import shadow.timber.log.Timber

class RealCardreaderMessenger @Inject constructor(
  @param:Lcr private val lcrHandler: Handler,
  @param:Pos private val posHandler: Handler,
  private val analytics: Analytics,
  @param:IsReaderSdkApp private val isReaderSdkApp: Boolean,
  private val minesweeperTicket: MinesweeperTicket,
  private val delegateProvider: @JvmSuppressWildcards Provider<LegacyDelegateProvider>
) : CardreaderMessenger {

  /**
   * Shared output stream, exposed as responses; only sendResponseToPos feeds it, and always
   * through a post to posHandler.
   */
  private val readerOutput: PublishRelay<ReaderPayload<ReaderOutput>> =
      PublishRelay.create<ReaderPayload<ReaderOutput>>()

  /**
   * Live feature holders keyed by connection id; an entry exists from CreateFeatures until
   * CleanupFeatures.
   */
  private val cardreaders =
      mutableMapOf<CardreaderConnectionId, CardreaderFeatureHolder>()

  /**
   * Every id that has ever received CreateFeatures; entries are never removed, so an id that is
   * cleaned up and then created again gets DuplicateCardreader.
   */
  private val usedCardreaderIds = mutableSetOf<CardreaderConnectionId>()

  override val responses: PublishRelay<ReaderPayload<ReaderOutput>> = readerOutput

  /**
   * DecodeR4Packet messages go through this scheduler; routeToHandlers is the routing step it
   * shares with handlerScheduler.
   */
  private val immediateScheduler = ImmediateScheduler(::routeToHandlers)
  /**
   * Schedules only Lifecycle payloads, into routeToLifecycleHandler.
   */
  private val lifecycleSchduler = ImmediateScheduler(::routeToLifecycleHandler)

  /**
   * Built with both the LCR and POS handlers; carries audio, BLE and every other non-lifecycle
   * input except DecodeR4Packet to routeToHandlers.
   */
  private val handlerScheduler = HandlerScheduler(lcrHandler, posHandler, ::routeToHandlers)

  /**
   * Sends an analytics ReaderMessageEvent for each input or output message, except the BLE data
   * and ack, audio sample and RPC callback messages listed below.
   */
  private fun logMessage(
    id: CardreaderConnectionId,
    message: ReaderMessage
  ) {

    when (message) {
      is ReaderOutput.BleBackendOutput.WriteToCharacteristic,
      ReaderOutput.BleBackendOutput.ReadAckVector,
      is ReaderInput.BleBackendMessage.OnDataReceived,
      is ReaderInput.BleBackendMessage.OnAckVectorReceived,
      is ReaderInput.AudioBackendMessage.FeedSamples,
      CardReaderFeatureMessage.ProcessRpcCallback,
      CardReaderFeatureOutput.OnRpcCallbackRecvd -> {
        // Do not log for these events
      }
      else -> analytics.logEvent(ReaderMessageEvent(id, message))
    }
  }

  private fun routeToLifecycleHandler(
    payload: ReaderPayload<Lifecycle>
  ): ReaderOutput {
    Timber.d("handleLifecycleMessage: %s cardreaders: %s", payload, cardreaders.keys)

    when (payload.message) {
      is CreateFeatures -> {
        // A second CreateFeatures for a known id reports DuplicateCardreader on the responses
        // stream and builds no holder.
        if (usedCardreaderIds.contains(payload.readerId)) {
          sendResponseToPos(
              ReaderPayload(payload.readerId, ReaderOutput.Lifecycle.Error.DuplicateCardreader))
        } else {
          usedCardreaderIds.add(payload.readerId)
          val featureHolder = FeatureHolderFactory().create(
              payload.readerId,
              this,
              payload.message,
              isReaderSdkApp,
              minesweeperTicket,
              delegateProvider.get()
          )
          cardreaders.put(payload.readerId, featureHolder)
          // The timer API is initialized only after the holder is stored in the map, and
          // CreatedFeatures is announced to POS after that.
          featureHolder.timerApi.initialize()
          sendResponseToPos(ReaderPayload(payload.readerId, ReaderOutput.Lifecycle.CreatedFeatures))
        }
      }
      is CleanupFeatures -> {
        val existing = cardreaders.get(payload.readerId)
        if (existing == null) {
          sendResponseToPos(
              ReaderPayload(payload.readerId,
                  ReaderOutput.Lifecycle.Error.NonExistantCardReader))
        } else {
          // Features are reset before the holder leaves the map; this success path posts no
          // response to POS.
          existing.resetAllFeatures()
          cardreaders.remove(payload.readerId)
        }
      }
    }

    // Both branches reach this return, so the Single result is Success even when an error was sent
    // to POS; callers must watch responses to see lifecycle errors.
    return Success(payload.message)
  }

  private fun routeToHandlers(
    payload: ReaderPayload<ReaderInput>
  ): ReaderOutput {
    logMessage(payload.readerId, payload.message)

    // An unknown or already cleaned-up id yields NonExistantCardReader as the result value rather
    // than a thrown error.
    return cardreaders.get(payload.readerId)?.sendToMessageHandler(payload.message)
        ?: ReaderOutput.Lifecycle.Error.NonExistantCardReader
  }

  override fun asSingleCardreaderMessenger(connectionId: CardreaderConnectionId): RealSingleCardreaderMessenger {
    return RealSingleCardreaderMessenger(connectionId, this)
  }

  override fun submit(message: ReaderPayload<ReaderInput>): Single<ReaderOutput> {
    return submitInternal(message)
  }

  override fun send(message: ReaderPayload<ReaderInput>) {
    // Fire-and-forget form of submit: the result is subscribed to and then discarded.
    submitInternal(message).subscribe()
  }

  fun sendResponseToPos(message: ReaderPayload<ReaderOutput>) {
    Timber.d("sendResponseToPos: $message")
    logMessage(message.readerId, message.message)
    // Logging runs on the caller's thread, and only the relay emission is posted to the POS
    // handler.
    posHandler.post { readerOutput.accept(message) }
  }

  private fun submitInternal(payload: ReaderPayload<ReaderInput>): Single<ReaderOutput> {
    return payload.mapToScheduler()
  }

  /**
   * DecodeR4Packet is tested before the AudioBackendMessage branch so that it goes to
   * immediateScheduler; the audio, BLE and else branches all use handlerScheduler.
   */
  private fun ReaderPayload<ReaderInput>.mapToScheduler(): Single<ReaderOutput> =
    when (message) {
      is Lifecycle -> lifecycleSchduler.schedule(this as ReaderPayload<Lifecycle>)
      is DecodeR4Packet -> immediateScheduler.schedule(this)
      is AudioBackendMessage -> handlerScheduler.schedule(this)
      is BleBackendMessage -> handlerScheduler.schedule(this)
      else -> handlerScheduler.schedule(this)
    }
}
