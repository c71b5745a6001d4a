/*
 * A protobuf message with no declared fields that carries only the unknown-field bytes it was
 * decoded with, so those bytes survive re-encoding. Decoding goes through ADAPTER, which reads
 * every tag into the unknown-field buffer. Encoding writes those same bytes back unchanged.
 * CREATOR reuses ADAPTER so the message can also travel as an Android Parcelable.
 */
package com.squareup.comms.protos.buyer

import android.os.Parcelable
import java.io.IOException
import com.squareup.wire.AndroidMessage
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import okio.ByteString

class BranEmvEventOnCardError @JvmOverloads constructor(
  unknownFields: ByteString = ByteString.EMPTY
) : AndroidMessage<BranEmvEventOnCardError, BranEmvEventOnCardError.Builder>(ADAPTER, unknownFields) {

  /**
   * Seeds the builder with this message's unknown fields, so calling build() on it yields a
   * message equal to this one.
   */
  override fun newBuilder(): Builder {
    val builder = Builder()
    builder.addUnknownFields(unknownFields)
    return builder
  }

  /**
   * Unknown fields are the only state, so two instances decoded from the same bytes are equal, and
   * any two default-constructed instances are equal.
   */
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is BranEmvEventOnCardError) return false
    return unknownFields == other.unknownFields
  }

  override fun hashCode(): Int = unknownFields.hashCode()

  fun copy(
    unknownFields: ByteString = this.unknownFields
  ) = BranEmvEventOnCardError(unknownFields)

  /**
   * Unknown fields are never printed, so the text is the same whatever bytes the message holds.
   */
  override fun toString(): String = "BranEmvEventOnCardError{}"

  class Builder : Message.Builder<BranEmvEventOnCardError, Builder>() {
    override fun build(): BranEmvEventOnCardError =
        BranEmvEventOnCardError(buildUnknownFields())
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<BranEmvEventOnCardError> = object :
        ProtoAdapter<BranEmvEventOnCardError>(
      FieldEncoding.LENGTH_DELIMITED,
      BranEmvEventOnCardError::class
    ) {
      // The unknown bytes already include their own tags and lengths, so their raw count is the
      // full body size; an empty message reports 0, matching encode writing nothing.
      override fun encodedSize(value: BranEmvEventOnCardError): Int {
        return value.unknownFields.size
      }

      @Throws(IOException::class)
      override fun encode(writer: ProtoWriter, value: BranEmvEventOnCardError) {
        writer.writeBytes(value.unknownFields)
      }

      @Throws(IOException::class)
      override fun decode(reader: ProtoReader): BranEmvEventOnCardError {
        // The token marks this message's bounds and must be handed to
        // endMessageAndGetUnknownFields once the loop finishes.
        val token = reader.beginMessage()
        while (true) {
          val tag = reader.nextTag()
          if (tag == -1) break
          // This message has no known fields, so every tag is kept as unknown.
          reader.readUnknownField(tag)
        }
        val unknownFields = reader.endMessageAndGetUnknownFields(token)
        return BranEmvEventOnCardError(
            unknownFields = unknownFields
        )
      }

      // Redaction removes the unknown bytes because their content cannot be inspected, which
      // leaves an empty message.
      override fun redact(value: BranEmvEventOnCardError): BranEmvEventOnCardError = value.copy(
      unknownFields = ByteString.EMPTY
      )
    }

    @JvmField
    val CREATOR: Parcelable.Creator<BranEmvEventOnCardError> = AndroidMessage.newCreator(ADAPTER)
  }
}
