/*
 * Models a protobuf message with no declared fields, so its entire content is the unknownFields
 * buffer. ADAPTER fills that buffer from every tag it reads and writes it back unchanged. The
 * Builder moves the same bytes through a mutable form, and CREATOR parcels the message through
 * ADAPTER. Equality, hashing and copy look only at that buffer.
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

class BranNfcEventOnNfcLimitExceededTryAnotherCard(
  unknownFields: ByteString = ByteString.EMPTY
) : AndroidMessage<BranNfcEventOnNfcLimitExceededTryAnotherCard, BranNfcEventOnNfcLimitExceededTryAnotherCard.Builder>(ADAPTER, unknownFields) {

  override fun newBuilder(): Builder {
    val builder = Builder()
    // Carrying the unknown bytes over means build() on an untouched builder returns a message
    // equal to this one.
    builder.addUnknownFields(unknownFields)
    return builder
  }

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is BranNfcEventOnNfcLimitExceededTryAnotherCard) return false
    return unknownFields == other.unknownFields
  }

  override fun hashCode(): Int = unknownFields.hashCode()

  fun copy(
    unknownFields: ByteString = this.unknownFields
  ): BranNfcEventOnNfcLimitExceededTryAnotherCard =
      BranNfcEventOnNfcLimitExceededTryAnotherCard(unknownFields)

  override fun toString(): String = "BranNfcEventOnNfcLimitExceededTryAnotherCard{}"

  class Builder : Message.Builder<BranNfcEventOnNfcLimitExceededTryAnotherCard, Builder>() {
    override fun build(): BranNfcEventOnNfcLimitExceededTryAnotherCard =
        BranNfcEventOnNfcLimitExceededTryAnotherCard(buildUnknownFields())
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<BranNfcEventOnNfcLimitExceededTryAnotherCard> = object :
        ProtoAdapter<BranNfcEventOnNfcLimitExceededTryAnotherCard>(
      FieldEncoding.LENGTH_DELIMITED,
      BranNfcEventOnNfcLimitExceededTryAnotherCard::class
    ) {
      // With no declared fields the size is just the retained bytes, so a default instance encodes
      // to zero bytes.
      override fun encodedSize(`value`: BranNfcEventOnNfcLimitExceededTryAnotherCard): Int =
          value.unknownFields.size

      override fun encode(writer: ProtoWriter,
          `value`: BranNfcEventOnNfcLimitExceededTryAnotherCard) {
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): BranNfcEventOnNfcLimitExceededTryAnotherCard {
        // Every tag, whatever its number, is kept as an unknown field, so data from a newer schema
        // survives a decode and re-encode round trip.
        val unknownFields = reader.forEachTag(reader::readUnknownField)
        return BranNfcEventOnNfcLimitExceededTryAnotherCard(
            unknownFields = unknownFields
        )
      }

      // Clearing the unknown bytes leaves nothing behind, so the redacted result equals a fresh
      // default instance.
      override fun redact(`value`: BranNfcEventOnNfcLimitExceededTryAnotherCard):
          BranNfcEventOnNfcLimitExceededTryAnotherCard = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    @JvmField
    val CREATOR: Parcelable.Creator<BranNfcEventOnNfcLimitExceededTryAnotherCard> =
        AndroidMessage.newCreator(ADAPTER)
  }
}
