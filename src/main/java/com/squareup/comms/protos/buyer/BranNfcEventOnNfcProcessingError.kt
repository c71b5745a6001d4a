/*
 * Describes a protobuf message that has no fields of its own and keeps whatever it receives in
 * unknownFields. ADAPTER reads each tag into that buffer and writes it back verbatim. The Builder,
 * copy and the Parcelable CREATOR pass the same bytes along. Identity rests on the buffer alone,
 * so messages with equal bytes are interchangeable.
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

class BranNfcEventOnNfcProcessingError(
  unknownFields: ByteString = ByteString.EMPTY
) : AndroidMessage<BranNfcEventOnNfcProcessingError, BranNfcEventOnNfcProcessingError.Builder>(ADAPTER, unknownFields) {

  /**
   * Seeding the builder with the current unknown bytes keeps them through a builder round trip.
   */
  override fun newBuilder(): Builder {
    val builder = Builder()
    builder.addUnknownFields(unknownFields)
    return builder
  }

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is BranNfcEventOnNfcProcessingError) return false
    return unknownFields == other.unknownFields
  }

  /**
   * Hashing the same buffer that equals compares keeps equal messages in the same hash bucket.
   */
  override fun hashCode(): Int = unknownFields.hashCode()

  fun copy(
    unknownFields: ByteString = this.unknownFields
  ): BranNfcEventOnNfcProcessingError = BranNfcEventOnNfcProcessingError(unknownFields)

  override fun toString(): String = "BranNfcEventOnNfcProcessingError{}"

  class Builder : Message.Builder<BranNfcEventOnNfcProcessingError, Builder>() {
    override fun build(): BranNfcEventOnNfcProcessingError =
        BranNfcEventOnNfcProcessingError(buildUnknownFields())
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<BranNfcEventOnNfcProcessingError> = object :
        ProtoAdapter<BranNfcEventOnNfcProcessingError>(
      FieldEncoding.LENGTH_DELIMITED,
      BranNfcEventOnNfcProcessingError::class
    ) {
      // This must match what encode writes: the buffer length, so zero for an empty message.
      override fun encodedSize(`value`: BranNfcEventOnNfcProcessingError): Int =
          value.unknownFields.size

      override fun encode(writer: ProtoWriter, `value`: BranNfcEventOnNfcProcessingError) {
        // Emitting the buffer untouched re-creates the fields exactly as they were read.
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): BranNfcEventOnNfcProcessingError {
        val unknownFields = reader.forEachTag(reader::readUnknownField)
        return BranNfcEventOnNfcProcessingError(
            unknownFields = unknownFields
        )
      }

      override fun redact(`value`: BranNfcEventOnNfcProcessingError):
          BranNfcEventOnNfcProcessingError = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    /**
     * Parceling goes through ADAPTER, so a parceled message carries the same bytes as its wire
     * form.
     */
    @JvmField
    val CREATOR: Parcelable.Creator<BranNfcEventOnNfcProcessingError> =
        AndroidMessage.newCreator(ADAPTER)
  }
}
