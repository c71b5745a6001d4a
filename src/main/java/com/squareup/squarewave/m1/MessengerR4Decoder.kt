/*
 * Decodes R4 audio packets by sending the raw samples and their link type to a card reader
 * messenger, waiting for its reply, and mapping that reply to a StatsAndMaybePacket. A decoded
 * reply passes its packet through. A not-ready reply becomes a result with no packet, tagged
 * INCOMPLETE, and any other reply becomes one tagged INVALID_PACKET.
 */
package com.squareup.squarewave.m1

import com.squareup.cardreader.ReaderMessage.ReaderInput
import com.squareup.cardreader.ReaderMessage.ReaderOutput
import com.squareup.cardreader.ReaderMessage.ReaderOutput.AudioBackendOutput.DecodeR4PacketResponse.DecodedR4Packet
import com.squareup.cardreader.ReaderMessage.ReaderOutput.AudioBackendOutput.DecodeR4PacketResponse.NotReady
import com.squareup.cardreader.SingleCardreaderMessenger
import com.squareup.protos.logging.events.swipe_experience.SignalFound.LinkType
import com.squareup.protos.logging.events.swipe_experience.SqLinkDemodInfo
import com.squareup.protos.logging.events.swipe_experience.SqLinkDemodInfo.DemodResult
import com.squareup.squarewave.gum.StatsAndMaybePacket

import javax.inject.Inject

class MessengerR4Decoder
@Inject constructor(
  private val messenger: SingleCardreaderMessenger
) : R4Decoder {

  override fun decodeR4Packet(
    linkType: LinkType,
    samples: ShortArray
  ): StatsAndMaybePacket {
    // blockingGet holds the calling thread until the messenger emits its reply, so the decode runs
    // synchronously from the caller's point of view.
    val response: ReaderOutput = messenger.submit(ReaderInput.AudioBackendMessage.DecodeR4Packet(
        linkType,
        samples
    ))
        .blockingGet()
    // Only DecodedR4Packet carries a packet, and the cast requires its payload to be a
    // StatsAndMaybePacket. Every other reply yields maybePacket null, so callers can tell "more
    // samples needed" (INCOMPLETE) from an unexpected reply (INVALID_PACKET) only through the
    // demod result.
    return when (response) {
      is DecodedR4Packet -> response.packet as StatsAndMaybePacket
      is NotReady -> StatsAndMaybePacket(
          maybePacket = null,
          sqLinkDemodInfo = SqLinkDemodInfo.Builder().result(DemodResult.INCOMPLETE)
              .build()
      )
      else -> StatsAndMaybePacket(
          maybePacket = null,
          sqLinkDemodInfo = SqLinkDemodInfo.Builder().result(DemodResult.INVALID_PACKET)
              .build()
      )
    }
  }
}
