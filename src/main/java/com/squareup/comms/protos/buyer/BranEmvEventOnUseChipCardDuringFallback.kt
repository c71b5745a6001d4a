/*
 * Carries a protobuf message that declares no fields, so each instance amounts to whatever
 * unrecognised bytes it was decoded or built with. ADAPTER turns those bytes to and from the wire
 * form. newBuilder, copy and Builder.build move them between instances, and CREATOR routes Parcel
 * reads through ADAPTER. Equality and hashing look only at these bytes.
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

class BranEmvEventOnUseChipCardDuringFallback(
  unknownFields: ByteString = ByteString.EMPTY
) : AndroidMessage<BranEmvEventOnUseChipCardDuringFallback, BranEmvEventOnUseChipCardDuringFallback.Builder>(ADAPTER, unknownFields) {
  /**
   * Copies the unknown bytes, so newBuilder().build() is equal to this instance.
   */
  override fun newBuilder(): Builder {
    val builder = Builder()
    builder.addUnknownFields(unknownFields())
    return builder
  }

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is BranEmvEventOnUseChipCardDuringFallback) return false
    return unknownFields() == other.unknownFields()
  }

  override fun hashCode(): Int {
    return unknownFields().hashCode()
  }

  /**
   * Prints only the class name in braces, since no fields are listed and unknown bytes are not
   * shown.
   */
  override fun toString(): String {
    val result = mutableListOf<String>()
    return result.joinToString(prefix = "BranEmvEventOnUseChipCardDuringFallback{", separator = ", ", postfix = "}")
  }

  fun copy(unknownFields: ByteString = this.unknownFields()): BranEmvEventOnUseChipCardDuringFallback =
      BranEmvEventOnUseChipCardDuringFallback(unknownFields)

  class Builder : Message.Builder<BranEmvEventOnUseChipCardDuringFallback, Builder>() {
    override fun build(): BranEmvEventOnUseChipCardDuringFallback {
      return BranEmvEventOnUseChipCardDuringFallback(
        unknownFields = buildUnknownFields()
      )
    }
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<BranEmvEventOnUseChipCardDuringFallback> = object :
        ProtoAdapter<BranEmvEventOnUseChipCardDuringFallback>(
      FieldEncoding.LENGTH_DELIMITED, 
      BranEmvEventOnUseChipCardDuringFallback::class
    ) {
      // encode writes nothing but the stored bytes, so the size equals their length; for example,
      // 5 stored bytes give a size of 5.
      override fun encodedSize(value: BranEmvEventOnUseChipCardDuringFallback): Int = value.unknownFields.size

      override fun encode(writer: ProtoWriter, value: BranEmvEventOnUseChipCardDuringFallback) {
        writer.writeBytes(value.unknownFields)
      }

      // Reads until nextTag returns -1, handing each tag to readUnknownField;
      // endMessageAndGetUnknownFields then returns them all as the new instance's unknownFields.
      override fun decode(reader: ProtoReader): BranEmvEventOnUseChipCardDuringFallback {
        val beginMessage = reader.beginMessage()
        while (true) {
          val tag = reader.nextTag()
          if (tag == -1) break
          reader.readUnknownField(tag)
        }
        val unknownFields = reader.endMessageAndGetUnknownFields(beginMessage)
        return BranEmvEventOnUseChipCardDuringFallback(
          unknownFields = unknownFields
        )
      }

      // Redacting clears every byte, leaving an instance equal to one built empty.
      override fun redact(value: BranEmvEventOnUseChipCardDuringFallback): BranEmvEventOnUseChipCardDuringFallback =
          value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    @JvmField
    val CREATOR: Parcelable.Creator<BranEmvEventOnUseChipCardDuringFallback> = AndroidMessage.newCreator(ADAPTER)
  }
}
