/*
 * Holds a protobuf message that declares no fields, so its unknownFields buffer is all it carries.
 * ADAPTER turns every incoming tag into unknown data on decode and writes that data back on
 * encode. Builder, copy and CREATOR move the buffer unchanged, and equals and hashCode depend on
 * it alone.
 */
package com.squareup.comms.protos.buyer

import android.os.Parcelable
import kotlin.jvm.JvmField
import com.squareup.wire.AndroidMessage
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import okio.ByteString

class BranNfcEventOnNfcRequestTapCard(
  unknownFields: ByteString = ByteString.EMPTY
) : AndroidMessage<BranNfcEventOnNfcRequestTapCard, BranNfcEventOnNfcRequestTapCard.Builder>(ADAPTER, unknownFields) {

  override fun newBuilder(): Builder {
    val builder = Builder()
    builder.addUnknownFields(unknownFields)
    return builder
  }

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is BranNfcEventOnNfcRequestTapCard) return false
    return unknownFields == other.unknownFields
  }

  override fun hashCode(): Int = unknownFields.hashCode()

  /**
   * With no declared fields, the unknown bytes are the only thing a copy can change.
   */
  fun copy(
    unknownFields: ByteString = this.unknownFields
  ): BranNfcEventOnNfcRequestTapCard = BranNfcEventOnNfcRequestTapCard(unknownFields)

  override fun toString(): String = "BranNfcEventOnNfcRequestTapCard{}"

  class Builder : Message.Builder<BranNfcEventOnNfcRequestTapCard, Builder>() {
    /**
     * buildUnknownFields gathers the bytes added to this builder, such as those passed in by
     * newBuilder, into the new message.
     */
    override fun build(): BranNfcEventOnNfcRequestTapCard =
        BranNfcEventOnNfcRequestTapCard(buildUnknownFields())
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<BranNfcEventOnNfcRequestTapCard> = object :
        ProtoAdapter<BranNfcEventOnNfcRequestTapCard>(
      FieldEncoding.LENGTH_DELIMITED,
      BranNfcEventOnNfcRequestTapCard::class
    ) {
      // The encoded length equals the buffer size, so an instance holding no unknown bytes encodes
      // to nothing.
      override fun encodedSize(`value`: BranNfcEventOnNfcRequestTapCard): Int =
          value.unknownFields.size

      override fun encode(writer: ProtoWriter, `value`: BranNfcEventOnNfcRequestTapCard) {
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): BranNfcEventOnNfcRequestTapCard {
        // Any tag read lands in the buffer, preserving fields from a newer schema that this class
        // does not declare.
        val unknownFields = reader.forEachTag(reader::readUnknownField)
        return BranNfcEventOnNfcRequestTapCard(
            unknownFields = unknownFields
        )
      }

      // With the buffer cleared, the redacted message equals a default instance.
      override fun redact(`value`: BranNfcEventOnNfcRequestTapCard):
          BranNfcEventOnNfcRequestTapCard = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    /**
     * Built from ADAPTER, the creator rebuilds messages from parcels using the same decode path as
     * the wire.
     */
    @JvmField
    val CREATOR: Parcelable.Creator<BranNfcEventOnNfcRequestTapCard> =
        AndroidMessage.newCreator(ADAPTER)
  }
}
