/*
 * Defines a protobuf message with no declared fields, so its only content is the unknown bytes it
 * carries. ADAPTER encodes and decodes those bytes, the Builder and copy pass them along, and
 * CREATOR reuses ADAPTER for Android Parcels. Any tags met while decoding are kept and written
 * back unchanged.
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

class BranEmvEventOnSigRequested(
  unknownFields: ByteString = ByteString.EMPTY
) : AndroidMessage<BranEmvEventOnSigRequested, BranEmvEventOnSigRequested.Builder>(ADAPTER, unknownFields) {
  override fun newBuilder(): Builder {
    val builder = Builder()
    builder.addUnknownFields(unknownFields())
    return builder
  }

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is BranEmvEventOnSigRequested) return false
    // With no declared fields, two instances are equal exactly when their unknown bytes match, so
    // two empty instances are equal.
    return unknownFields() == other.unknownFields()
  }

  override fun hashCode(): Int {
    return unknownFields().hashCode()
  }

  /**
   * The list stays empty, so this always returns BranEmvEventOnSigRequested{} whatever unknown
   * bytes are held.
   */
  override fun toString(): String {
    val result = mutableListOf<String>()
    return result.joinToString(prefix = "BranEmvEventOnSigRequested{", separator = ", ", postfix = "}")
  }

  fun copy(unknownFields: ByteString = this.unknownFields()): BranEmvEventOnSigRequested = BranEmvEventOnSigRequested(unknownFields)

  class Builder : Message.Builder<BranEmvEventOnSigRequested, Builder>() {
    override fun build(): BranEmvEventOnSigRequested {
      return BranEmvEventOnSigRequested(
        unknownFields = buildUnknownFields()
      )
    }
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<BranEmvEventOnSigRequested> = object : ProtoAdapter<BranEmvEventOnSigRequested>(
      FieldEncoding.LENGTH_DELIMITED, 
      BranEmvEventOnSigRequested::class
    ) {
      // The size is just the unknown bytes, which is 0 for an instance built empty.
      override fun encodedSize(value: BranEmvEventOnSigRequested): Int = value.unknownFields.size

      override fun encode(writer: ProtoWriter, value: BranEmvEventOnSigRequested) {
        writer.writeBytes(value.unknownFields)
      }

      // Every tag goes to readUnknownField, so all content ends up in unknownFields; an empty
      // message exits the loop at once on the -1 end marker.
      override fun decode(reader: ProtoReader): BranEmvEventOnSigRequested {
        val beginMessage = reader.beginMessage()
        while (true) {
          val tag = reader.nextTag()
          if (tag == -1) break
          reader.readUnknownField(tag)
        }
        val unknownFields = reader.endMessageAndGetUnknownFields(beginMessage)
        return BranEmvEventOnSigRequested(
          unknownFields = unknownFields
        )
      }

      override fun redact(value: BranEmvEventOnSigRequested): BranEmvEventOnSigRequested = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    @JvmField
    val CREATOR: Parcelable.Creator<BranEmvEventOnSigRequested> = AndroidMessage.newCreator(ADAPTER)
  }
}
