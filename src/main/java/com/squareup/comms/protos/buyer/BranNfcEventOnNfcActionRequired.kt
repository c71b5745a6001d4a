/*
 * Defines a Wire protobuf message with no declared fields, so its whole content is whatever
 * unknown-field bytes it carries. Builder, copy, encode and decode all simply pass those bytes
 * along. The companion ADAPTER is the codec for wire bytes and, through CREATOR, for Android
 * parcels. A freshly built instance encodes to zero bytes.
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

class BranNfcEventOnNfcActionRequired(
  unknownFields: ByteString = ByteString.EMPTY
) : AndroidMessage<BranNfcEventOnNfcActionRequired, BranNfcEventOnNfcActionRequired.Builder>(ADAPTER, unknownFields) {
  override fun newBuilder(): Builder {
    val builder = Builder()
    builder.addUnknownFields(unknownFields())
    return builder
  }

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is BranNfcEventOnNfcActionRequired) return false
    return unknownFields() == other.unknownFields()
  }

  /**
   * Computed from the unknown bytes on every call, with no caching.
   */
  override fun hashCode(): Int = unknownFields().hashCode()

  override fun toString(): String {
    val result = mutableListOf<String>()
    // The list is always empty, so the result is "BranNfcEventOnNfcActionRequired{}" even when
    // unknown bytes are present.
    return result.joinToString(prefix = "BranNfcEventOnNfcActionRequired{", separator = ", ",
        postfix = "}")
  }

  fun copy(unknownFields: ByteString = this.unknownFields()): BranNfcEventOnNfcActionRequired =
      BranNfcEventOnNfcActionRequired(unknownFields)

  class Builder : Message.Builder<BranNfcEventOnNfcActionRequired, Builder>() {
    override fun build(): BranNfcEventOnNfcActionRequired {
      return BranNfcEventOnNfcActionRequired(unknownFields = buildUnknownFields())
    }
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<BranNfcEventOnNfcActionRequired> = object : 
        ProtoAdapter<BranNfcEventOnNfcActionRequired>(
        FieldEncoding.LENGTH_DELIMITED, 
        BranNfcEventOnNfcActionRequired::class 
        ) {
      // The size is just the unknown-byte length, which is 0 for an instance built in code.
      override fun encodedSize(value: BranNfcEventOnNfcActionRequired): Int {
        var size = value.unknownFields().size
        return size
      }

      override fun encode(writer: ProtoWriter, value: BranNfcEventOnNfcActionRequired) {
        writer.writeBytes(value.unknownFields())
      }

      override fun decode(reader: ProtoReader): BranNfcEventOnNfcActionRequired {
        // Every tag is stored as unknown, so fields added by a newer schema are kept and written
        // back out by encode.
        val unknownFields = reader.forEachTag(reader::readUnknownField)
        return BranNfcEventOnNfcActionRequired(
          unknownFields = unknownFields
        )
      }

      // Dropping the unknown bytes leaves an empty message that encodes to zero bytes.
      override fun redact(value: BranNfcEventOnNfcActionRequired):
          BranNfcEventOnNfcActionRequired = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    @JvmField
    val CREATOR: Parcelable.Creator<BranNfcEventOnNfcActionRequired> =
        AndroidMessage.newCreator(ADAPTER)
  }
}
