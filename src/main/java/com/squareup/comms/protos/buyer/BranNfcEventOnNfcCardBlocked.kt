/*
 * Defines a Wire protobuf message with no declared fields; its only content is the unknown-field
 * bytes it carries. Builder, copy, encode and decode pass those bytes through untouched. The
 * companion ADAPTER handles the wire format, and CREATOR reuses it for Android parcels. Redaction
 * strips the bytes, leaving an empty message.
 */
package com.squareup.comms.protos.buyer

import android.os.Parcelable
import kotlin.jvm.JvmField
import shadow.com.squareup.wire.AndroidMessage
import shadow.com.squareup.wire.FieldEncoding
import shadow.com.squareup.wire.Message
import shadow.com.squareup.wire.ProtoAdapter
import shadow.com.squareup.wire.ProtoReader
import shadow.com.squareup.wire.ProtoWriter
import shadow.okio.ByteString

class BranNfcEventOnNfcCardBlocked(
  unknownFields: ByteString = ByteString.EMPTY
) : AndroidMessage<BranNfcEventOnNfcCardBlocked, BranNfcEventOnNfcCardBlocked.Builder>(ADAPTER,
    unknownFields) {
  override fun newBuilder(): Builder {
    val builder = Builder()
    builder.addUnknownFields(unknownFields())
    return builder
  }

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is BranNfcEventOnNfcCardBlocked) return false
    // With no declared fields, equality rests on the unknown bytes alone, so any two instances
    // built in code are equal.
    return unknownFields() == other.unknownFields()
  }

  /**
   * Not cached; each call hashes the unknown bytes again.
   */
  override fun hashCode(): Int = unknownFields().hashCode()

  override fun toString(): String {
    val result = mutableListOf<String>()
    // Always renders as "BranNfcEventOnNfcCardBlocked{}", since no fields are listed and unknown
    // bytes are not shown.
    return result.joinToString(prefix = "BranNfcEventOnNfcCardBlocked{", separator = ", ", postfix =
    "}")
  }

  fun copy(unknownFields: ByteString = this.unknownFields()): BranNfcEventOnNfcCardBlocked =
      BranNfcEventOnNfcCardBlocked(unknownFields)

  class Builder : Message.Builder<BranNfcEventOnNfcCardBlocked, Builder>() {
    override fun build(): BranNfcEventOnNfcCardBlocked {
      // Needs no required-field checks, so build() never throws for missing fields.
      return BranNfcEventOnNfcCardBlocked(unknownFields = buildUnknownFields())
    }
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<BranNfcEventOnNfcCardBlocked> = object : 
        ProtoAdapter<BranNfcEventOnNfcCardBlocked>(
        FieldEncoding.LENGTH_DELIMITED, 
        BranNfcEventOnNfcCardBlocked::class 
        ) {
      override fun encodedSize(value: BranNfcEventOnNfcCardBlocked): Int {
        // Equals the number of unknown bytes encode writes, and is 0 when there are none.
        var size = value.unknownFields().size
        return size
      }

      override fun encode(writer: ProtoWriter, value: BranNfcEventOnNfcCardBlocked) {
        writer.writeBytes(value.unknownFields())
      }

      override fun decode(reader: ProtoReader): BranNfcEventOnNfcCardBlocked {
        // Every incoming tag is treated as unknown and kept, so encoding the decoded message
        // writes those bytes back out.
        val unknownFields = reader.forEachTag(reader::readUnknownField)
        return BranNfcEventOnNfcCardBlocked(
          unknownFields = unknownFields
        )
      }

      // The redacted copy holds no bytes and is equal to a freshly built instance.
      override fun redact(value: BranNfcEventOnNfcCardBlocked): BranNfcEventOnNfcCardBlocked =
          value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    @JvmField
    val CREATOR: Parcelable.Creator<BranNfcEventOnNfcCardBlocked> =
        AndroidMessage.newCreator(ADAPTER)
  }
}
