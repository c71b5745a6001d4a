/*
 * Connects the native audio comms backend to the POS side in both directions. handleMessage
 * dispatches each incoming AudioBackendMessage to a native call or a local step, and answers with
 * a ReaderOutput. initialize hands this object to the native backend together with the timer, and
 * the override methods further down forward each event to posSender as an AudioBackendOutput. The
 * two lateinit pointers are assigned only when InitializeAudioBackend is handled. That message
 * must therefore come before FeedSamples, SetLegacyReaderType or backendPointer, which otherwise
 * throw UninitializedPropertyAccessException. resetIfInitilized later shuts down and frees the
 * native audio struct.
 */
package com.squareup.wavpool.swipe

import com.squareup.cardreader.BackendPointerProvider
import com.squareup.cardreader.CanReset
import com.squareup.cardreader.CardreaderPointerProvider
import com.squareup.cardreader.ReaderMessageHandler
import com.squareup.cardreader.ReaderMessage.ReaderInput.AudioBackendMessage
import com.squareup.cardreader.ReaderMessage.ReaderInput.AudioBackendMessage.DecodeR4Packet
import com.squareup.cardreader.ReaderMessage.ReaderInput.AudioBackendMessage.FeedSamples
import com.squareup.cardreader.ReaderMessage.ReaderInput.AudioBackendMessage.InitializeAudioBackend
import com.squareup.cardreader.ReaderMessage.ReaderInput.AudioBackendMessage.OnResume
import com.squareup.cardreader.ReaderMessage.ReaderInput.AudioBackendMessage.PowerOnReader
import com.squareup.cardreader.ReaderMessage.ReaderInput.AudioBackendMessage.SetLegacyReaderType
import com.squareup.cardreader.ReaderMessage.ReaderOutput
import com.squareup.cardreader.ReaderMessage.ReaderOutput.AudioBackendOutput
import com.squareup.cardreader.ReaderMessage.ReaderOutput.AudioBackendOutput.DecodeR4PacketResponse.DecodedR4Packet
import com.squareup.cardreader.ReaderMessage.ReaderOutput.AudioBackendOutput.DecodeR4PacketResponse.NotReady
import com.squareup.cardreader.ReaderMessage.ReaderOutput.AudioBackendOutput.EnableTransmission
import com.squareup.cardreader.ReaderMessage.ReaderOutput.AudioBackendOutput.NotifyTransmissionComplete
import com.squareup.cardreader.ReaderMessage.ReaderOutput.AudioBackendOutput.OnAudioBackendInitialized
import com.squareup.cardreader.ReaderMessage.ReaderOutput.AudioBackendOutput.OnCarrierDetectEvent
import com.squareup.cardreader.ReaderMessage.ReaderOutput.AudioBackendOutput.OnCommsRateUpdated
import com.squareup.cardreader.ReaderMessage.ReaderOutput.AudioBackendOutput.OnConnectionTimeout
import com.squareup.cardreader.ReaderMessage.ReaderOutput.AudioBackendOutput.SendToReader
import com.squareup.cardreader.ReaderMessage.ReaderOutput.AudioBackendOutput.StopSendingToReader
import com.squareup.cardreader.ReaderMessage.ReaderOutput.Success
import com.squareup.cardreader.SendsToPos
import com.squareup.cardreader.TimerPointerProvider
import com.squareup.cardreader.lcr.AudioBackendNative
import com.squareup.cardreader.lcr.AudioBackendNative.cr_comms_backend_audio_alloc
import com.squareup.cardreader.lcr.AudioBackendNative.cr_comms_backend_audio_free
import com.squareup.cardreader.lcr.AudioBackendNative.cr_comms_backend_audio_shutdown
import com.squareup.cardreader.lcr.AudioBackendNative.decode_r4_packet
import com.squareup.cardreader.lcr.AudioBackendNative.feed_audio_samples
import com.squareup.cardreader.lcr.AudioBackendNative.initialize_backend_audio
import com.squareup.cardreader.lcr.SWIGTYPE_p_cr_comms_backend_api_t
import com.squareup.cardreader.lcr.SWIGTYPE_p_cr_comms_backend_audio_t
import com.squareup.cardreader.lcr.SWIGTYPE_p_crs_timer_api_t
import com.squareup.protos.logging.events.swipe_experience.SignalFound.ReaderType
import com.squareup.squarewave.gum.EventData
import com.squareup.squarewave.gum.Mapping.linkTypeToLcrLinkType
import com.squareup.squarewave.gum.Mapping.readerTypeToLcrReaderType

import java.nio.ByteBuffer

class AudioBackendV2 constructor(
  private val posSender: SendsToPos<AudioBackendOutput>,
  private val timerProvider: TimerPointerProvider
) : BackendPointerProvider, CanReset, AudioBackend,
    ReaderMessageHandler<AudioBackendMessage, CardreaderPointerProvider, ReaderOutput> {

  /**
   * Throws UninitializedPropertyAccessException until InitializeAudioBackend has been handled,
   * because backend is lateinit.
   */
  override fun backendPointer(): SWIGTYPE_p_cr_comms_backend_api_t = backend

  override fun handleMessage(
    message: AudioBackendMessage,
    provider: CardreaderPointerProvider?
  ): ReaderOutput = when (message) {
    is DecodeR4Packet -> {
      // With no cardreader pointer provider, this answers NotReady without touching native code.
      if (provider == null) NotReady else decodeR4PacketInternal(message, provider)
    }

    is FeedSamples -> {
      feedSamples(message.samples, message.bytesRead)
      Success(message)
    }

    is SetLegacyReaderType -> {
      setLegacyReaderType(message.readerType)
      Success(message)
    }

    is InitializeAudioBackend -> {
      // initialize already pushes OnAudioBackendInitialized through posSender, separately from the
      // value returned here.
      initialize(
          message.inputSampleRate,
          message.outputSampleRate,
          timerProvider.timerPointer()
      )
      OnAudioBackendInitialized
    }

    PowerOnReader -> {
      powerOnReader()
      Success(message)
    }

    OnResume -> {
      onResume()
      Success(message)
    }
  }

  private fun initialize(
    inputSampleRate: Int,
    outputSampleRate: Int,
    timer: SWIGTYPE_p_crs_timer_api_t
  ) {
    // Every call allocates a new native struct and overwrites both audioBackend and backend.
    audioBackend = cr_comms_backend_audio_alloc()
    // this is passed as the callback target, next to the timer from timerProvider.
    backend = initialize_backend_audio(
        inputSampleRate,
        outputSampleRate,
        audioBackend,
        timer,
        this
    )

    posSender.sendResponseToPos(OnAudioBackendInitialized)
  }

  /**
   * Acts only once audioBackend has been assigned. Shutdown is called before free, and the field
   * itself is left set.
   */
  override fun resetIfInitilized() {
    if (::audioBackend.isInitialized) {
      cr_comms_backend_audio_shutdown(audioBackend)
      cr_comms_backend_audio_free(audioBackend)
    }
  }

  /**
   * Sends EnableTransmission and then NotifyTransmissionComplete straight away, in that order. No
   * native call is made.
   */
  private fun powerOnReader() {
    enableTransmission()
    notifyTransmissionComplete()
  }

  /**
   * Resume only reports transmission complete. It does not re-enable transmission.
   */
  private fun onResume() {
    notifyTransmissionComplete()
  }

  private fun feedSamples(
    samples: ByteBuffer,
    bytesRead: Int
  ) {
    // Only bytesRead bytes of the buffer are handed over. This throws if InitializeAudioBackend
    // has not run, and unlike decoding, nothing here catches it.
    feed_audio_samples(audioBackend, samples, 0, bytesRead)
  }

  /**
   * Converts the proto ReaderType to the native reader type through Mapping before the native
   * call. It needs audioBackend to be set.
   */
  fun setLegacyReaderType(readerType: ReaderType) {
    AudioBackendNative.set_legacy_reader_type(
        audioBackend,
        readerTypeToLcrReaderType(readerType)
    )
  }

  /**
   * A NullPointerException or an UninitializedPropertyAccessException during the decode becomes
   * NotReady. Any other exception propagates to the caller of handleMessage.
   */
  fun decodeR4PacketInternal(
    message: DecodeR4Packet,
    cardreaderPointerProvider: CardreaderPointerProvider
  ): AudioBackendOutput =
      try {
        // The link type is mapped to the native enum. The signal is passed as received.
        val packet = decode_r4_packet(
            cardreaderPointerProvider.cardreaderPointer(),
            linkTypeToLcrLinkType(message.linkType),
            message.signal
        )
        DecodedR4Packet(packet)
      } catch (e: NullPointerException) {
        NotReady
      } catch (e: UninitializedPropertyAccessException) {
        NotReady
      }

  private fun enableTransmission() {
    posSender.sendResponseToPos(EnableTransmission)
  }

  private fun notifyTransmissionComplete() {
    posSender.sendResponseToPos(NotifyTransmissionComplete)
  }

  /**
   * This and the methods below only wrap their arguments in the matching AudioBackendOutput and
   * send it through posSender. They do not change local state.
   */
  override fun stopSendingToReader() {
    posSender.sendResponseToPos(StopSendingToReader)
  }

  override fun onCarrierDetectEvent(eventData: EventData) {
    posSender.sendResponseToPos(OnCarrierDetectEvent(eventData))
  }

  override fun sendToReader(
    loop: Boolean,
    samples: ShortArray
  ) {
    // The loop flag and samples reach the POS side unchanged.
    posSender.sendResponseToPos(SendToReader(loop, samples))
  }

  override fun onConnectionTimeout() {
    posSender.sendResponseToPos(OnConnectionTimeout)
  }

  override fun onCommsRateUpdated(
    inCommsRate: Int,
    inCommsRateValue: String,
    outCommsRate: Int,
    outCommsRateValue: String
  ) {
    // Both directions' numeric rates and their string values travel together in one message.
    posSender.sendResponseToPos(
        OnCommsRateUpdated(inCommsRate, inCommsRateValue, outCommsRate, outCommsRateValue)
    )
  }

  /**
   * Assigned only in initialize and read only by backendPointer.
   */
  private lateinit var backend: SWIGTYPE_p_cr_comms_backend_api_t

  /**
   * Internal, so code elsewhere in the module can read it. It is assigned in initialize and
   * released by resetIfInitilized.
   */
  internal lateinit var audioBackend: SWIGTYPE_p_cr_comms_backend_audio_t
}
