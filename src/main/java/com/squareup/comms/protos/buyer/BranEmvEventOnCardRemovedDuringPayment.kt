/*
 * An empty protobuf message type whose whole state is the unknown-field bytes kept from decoding.
 * The result is that fields sent by a newer peer are carried through unchanged. ADAPTER moves
 * those bytes in both directions, and CREATOR lets Android parcels use the same adapter. A Builder
 * round trip, through newBuilder and then build, keeps the bytes, so the rebuilt copy is equal to
 * the original. Only redact clears them.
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

class BranEmvEventOnCardRemovedDuringPayment @JvmOverloads constructor(
  unknownFields: ByteString = ByteString.EMPTY
) : AndroidMessage<BranEmvEventOnCardRemovedDuringPayment, BranEmvEventOnCardRemovedDuringPayment.Builder>(ADAPTER, unknownFields) {

  /**
   * Copies the unknown fields into a fresh builder, so the message built from it compares equal to
   * this instance.
   */
  override fun newBuilder(): Builder {
    val builder = Builder()
    builder.addUnknownFields(unknownFields)
    return builder
  }

  /**
   * With no declared fields, equality rests only on the unknown bytes, so messages from identical
   * input compare equal.
   */
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is BranEmvEventOnCardRemovedDuringPayment) return false
    return unknownFields == other.unknownFields
  }

  /**
   * Hashes the same bytes that equals compares, which keeps the two consistent.
   */
  override fun hashCode(): Int = unknownFields.hashCode()

  fun copy(
    unknownFields: ByteString = this.unknownFields
  ) = BranEmvEventOnCardRemovedDuringPayment(unknownFields)

  override fun toString(): String = "BranEmvEventOnCardRemovedDuringPayment{}"

  class Builder : Message.Builder<BranEmvEventOnCardRemovedDuringPayment, Builder>() {
    override fun build(): BranEmvEventOnCardRemovedDuringPayment =
        BranEmvEventOnCardRemovedDuringPayment(buildUnknownFields())
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<BranEmvEventOnCardRemovedDuringPayment> = object :
        ProtoAdapter<BranEmvEventOnCardRemovedDuringPayment>(
      FieldEncoding.LENGTH_DELIMITED,
      BranEmvEventOnCardRemovedDuringPayment::class
    ) {
      // Returns the body length only, since no declared fields exist; for example, 5 stored
      // unknown bytes give 5.
      override fun encodedSize(value: BranEmvEventOnCardRemovedDuringPayment): Int {
        return value.unknownFields.size
      }

      @Throws(IOException::class)
      override fun encode(writer: ProtoWriter, value: BranEmvEventOnCardRemovedDuringPayment) {
        // Bytes go out verbatim. For a LENGTH_DELIMITED adapter, an enclosing message writes the
        // length prefix before this body.
        writer.writeBytes(value.unknownFields)
      }

      @Throws(IOException::class)
      override fun decode(reader: ProtoReader): BranEmvEventOnCardRemovedDuringPayment {
        // The token returned here ties the later endMessageAndGetUnknownFields call to this
        // message's bounds.
        val token = reader.beginMessage()
        while (true) {
          val tag = reader.nextTag()
          // nextTag returns -1 at the end of this message's bytes, which ends the loop.
          if (tag == -1) break
          // This message has no known fields, so every tag is kept as unknown.
          reader.readUnknownField(tag)
        }
        val unknownFields = reader.endMessageAndGetUnknownFields(token)
        return BranEmvEventOnCardRemovedDuringPayment(
            unknownFields = unknownFields
        )
      }

      // Clears the unknown bytes so nothing unreadable survives redaction; the result equals a
      // default instance.
      override fun redact(value: BranEmvEventOnCardRemovedDuringPayment): BranEmvEventOnCardRemovedDuringPayment = value.copy(
      unknownFields = ByteString.EMPTY
      )
    }

    /**
     * Parcel support that serializes through ADAPTER, so parceling and protobuf encoding produce
     * the same bytes.
     */
    @JvmField
    val CREATOR: Parcelable.Creator<BranEmvEventOnCardRemovedDuringPayment> = AndroidMessage.newCreator(ADAPTER)
  }
}
