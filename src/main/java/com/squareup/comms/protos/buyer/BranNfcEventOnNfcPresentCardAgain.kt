/*
 * Defines a field-less protobuf message whose only state is the unknown-field bytes it was built
 * or decoded with. Decoding through ADAPTER gathers every tag into that buffer, and encoding emits
 * it as is. Builder, copy and CREATOR all pass the buffer along unchanged, and equals and hashCode
 * compare nothing else.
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

class BranNfcEventOnNfcPresentCardAgain(
  unknownFields: ByteString = ByteString.EMPTY
) : AndroidMessage<BranNfcEventOnNfcPresentCardAgain, BranNfcEventOnNfcPresentCardAgain.Builder>(ADAPTER, unknownFields) {

  override fun newBuilder(): Builder {
    val builder = Builder()
    builder.addUnknownFields(unknownFields)
    return builder
  }

  override fun equals(other: Any?): Boolean {
    // Only the retained unknown bytes decide equality, so two default instances compare equal.
    if (other === this) return true
    if (other !is BranNfcEventOnNfcPresentCardAgain) return false
    return unknownFields == other.unknownFields
  }

  override fun hashCode(): Int = unknownFields.hashCode()

  fun copy(
    unknownFields: ByteString = this.unknownFields
  ): BranNfcEventOnNfcPresentCardAgain = BranNfcEventOnNfcPresentCardAgain(unknownFields)

  /**
   * The text never lists unknown bytes, so two unequal instances can still print the same.
   */
  override fun toString(): String = "BranNfcEventOnNfcPresentCardAgain{}"

  class Builder : Message.Builder<BranNfcEventOnNfcPresentCardAgain, Builder>() {
    override fun build(): BranNfcEventOnNfcPresentCardAgain =
        BranNfcEventOnNfcPresentCardAgain(buildUnknownFields())
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<BranNfcEventOnNfcPresentCardAgain> = object :
        ProtoAdapter<BranNfcEventOnNfcPresentCardAgain>(
      FieldEncoding.LENGTH_DELIMITED,
      BranNfcEventOnNfcPresentCardAgain::class
    ) {
      override fun encodedSize(`value`: BranNfcEventOnNfcPresentCardAgain): Int =
          value.unknownFields.size

      override fun encode(writer: ProtoWriter, `value`: BranNfcEventOnNfcPresentCardAgain) {
        // The bytes are written raw, without a tag or length of their own, because they already
        // hold complete encoded fields from the earlier read.
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): BranNfcEventOnNfcPresentCardAgain {
        // Every field number counts as unknown here, so nothing read is dropped.
        val unknownFields = reader.forEachTag(reader::readUnknownField)
        return BranNfcEventOnNfcPresentCardAgain(
            unknownFields = unknownFields
        )
      }

      // Redaction empties the buffer, since the message holds nothing else to strip.
      override fun redact(`value`: BranNfcEventOnNfcPresentCardAgain):
          BranNfcEventOnNfcPresentCardAgain = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    @JvmField
    val CREATOR: Parcelable.Creator<BranNfcEventOnNfcPresentCardAgain> =
        AndroidMessage.newCreator(ADAPTER)
  }
}
