/*
 * Holds one protobuf message with three required fields: an encrypted card-data byte string, a
 * card-presence flag and a CardInfo. It converts that message to and from wire bytes, Builders and
 * Android Parcels. ADAPTER in the companion does all encoding and decoding, and CREATOR reuses it,
 * so every path shares one tag layout: 1 bytes, 2 bool, 3 CardInfo. Fields with other tags are
 * kept as unknownFields on decode and written back on encode, and equals and hashCode include
 * them. Any path that builds an instance without all three fields throws.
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
import shadow.com.squareup.wire.WireField
import shadow.com.squareup.wire.internal.missingRequiredFields
import shadow.okio.ByteString

class BranEmvEventOnSendAuthorization(
  @field:WireField(
    tag = 1,
    adapter = "shadow.com.squareup.wire.ProtoAdapter#BYTES",
    label = WireField.Label.REQUIRED
  )
  @JvmField
  val encrypted_card_data: ByteString,
  @field:WireField(
    tag = 2,
    adapter = "shadow.com.squareup.wire.ProtoAdapter#BOOL",
    label = WireField.Label.REQUIRED
  )
  @JvmField
  val card_presence_required: Boolean,
  @field:WireField(
    tag = 3,
    adapter = "com.squareup.comms.protos.buyer.CardInfo#ADAPTER",
    label = WireField.Label.REQUIRED
  )
  @JvmField
  val card_info: CardInfo,
  unknownFields: ByteString = ByteString.EMPTY
) : AndroidMessage<BranEmvEventOnSendAuthorization, BranEmvEventOnSendAuthorization.Builder>(ADAPTER, unknownFields) {
  /**
   * Copies every field and the unknown bytes, so newBuilder().build() yields an instance equal to
   * this one.
   */
  override fun newBuilder(): Builder {
    val builder = Builder()
    builder.encrypted_card_data = encrypted_card_data
    builder.card_presence_required = card_presence_required
    builder.card_info = card_info
    builder.addUnknownFields(unknownFields())
    return builder
  }

  /**
   * Unknown fields count too, so two messages with the same three known fields but different
   * unknown bytes are unequal.
   */
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is BranEmvEventOnSendAuthorization) return false
    return unknownFields() == other.unknownFields()
        && encrypted_card_data == other.encrypted_card_data
        && card_presence_required == other.card_presence_required
        && card_info == other.card_info
  }

  /**
   * Caches the hash in the inherited hashCode field, using 0 to mean "not yet computed"; a message
   * whose hash really is 0 is recomputed on every call, giving the same result each time.
   */
  override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields().hashCode()
      result = result * 37 + encrypted_card_data.hashCode()
      result = result * 37 + card_presence_required.hashCode()
      result = result * 37 + card_info.hashCode()
      hashCode = result
    }
    return result
  }

  /**
   * Unknown fields are left out of the text; each known field is printed through its own toString.
   */
  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """encrypted_card_data=$encrypted_card_data"""
    result += """card_presence_required=$card_presence_required"""
    result += """card_info=$card_info"""
    return result.joinToString(prefix = "BranEmvEventOnSendAuthorization{", separator = ", ", postfix = "}")
  }

  fun copy(
    encrypted_card_data: ByteString = this.encrypted_card_data,
    card_presence_required: Boolean = this.card_presence_required,
    card_info: CardInfo = this.card_info,
    unknownFields: ByteString = this.unknownFields()
  ): BranEmvEventOnSendAuthorization = BranEmvEventOnSendAuthorization(encrypted_card_data, card_presence_required, card_info,
      unknownFields)

  /**
   * Fields start null so build can tell an unset field from a set one; each setter returns the
   * Builder for chaining.
   */
  class Builder : Message.Builder<BranEmvEventOnSendAuthorization, Builder>() {
    @JvmField
    var encrypted_card_data: ByteString? = null

    @JvmField
    var card_presence_required: Boolean? = null

    @JvmField
    var card_info: CardInfo? = null

    fun encrypted_card_data(encrypted_card_data: ByteString) = apply {
      this.encrypted_card_data = encrypted_card_data
    }

    fun card_presence_required(card_presence_required: Boolean) = apply {
      this.card_presence_required = card_presence_required
    }

    fun card_info(card_info: CardInfo) = apply {
      this.card_info = card_info
    }

    // Throws through missingRequiredFields if any of the three fields was never set.
    override fun build(): BranEmvEventOnSendAuthorization {
      return BranEmvEventOnSendAuthorization(
        encrypted_card_data = encrypted_card_data ?: throw missingRequiredFields(encrypted_card_data, "encrypted_card_data"),
        card_presence_required = card_presence_required ?: throw missingRequiredFields(card_presence_required, "card_presence_required"),
        card_info = card_info ?: throw missingRequiredFields(card_info, "card_info"),
        unknownFields = buildUnknownFields()
      )
    }
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<BranEmvEventOnSendAuthorization> = object : ProtoAdapter<BranEmvEventOnSendAuthorization>(
      FieldEncoding.LENGTH_DELIMITED, 
      BranEmvEventOnSendAuthorization::class
    ) {
      // Must count exactly the bytes encode writes. For example, a 16-byte encrypted_card_data
      // costs 18 bytes (1 tag, 1 length, 16 data), and the boolean costs 2 (tag plus value).
      override fun encodedSize(value: BranEmvEventOnSendAuthorization): Int = BYTES.encodedSizeWithTag(1, value.encrypted_card_data) +
        BOOL.encodedSizeWithTag(2, value.card_presence_required) +
        CardInfo.ADAPTER.encodedSizeWithTag(3, value.card_info) +
        value.unknownFields.size

      // Writes the known fields in tag order, then appends the preserved unknown bytes exactly as
      // they were read.
      override fun encode(writer: ProtoWriter, value: BranEmvEventOnSendAuthorization) {
        BYTES.encodeWithTag(writer, 1, value.encrypted_card_data)
        BOOL.encodeWithTag(writer, 2, value.card_presence_required)
        CardInfo.ADAPTER.encodeWithTag(writer, 3, value.card_info)
        writer.writeBytes(value.unknownFields)
      }

      // Reads tag-value pairs until nextTag returns -1 at the end of the message. A repeated tag
      // overwrites the earlier value, and unrecognised tags are collected for unknownFields. A
      // missing required field throws only after the whole message has been read.
      override fun decode(reader: ProtoReader): BranEmvEventOnSendAuthorization {
        var encrypted_card_data: ByteString? = null
        var card_presence_required: Boolean? = null
        var card_info: CardInfo? = null
        val beginMessage = reader.beginMessage()
        while (true) {
          val tag = reader.nextTag()
          if (tag == -1) break
          when (tag) {
            1 -> encrypted_card_data = BYTES.decode(reader)
            2 -> card_presence_required = BOOL.decode(reader)
            3 -> card_info = CardInfo.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        val unknownFields = reader.endMessageAndGetUnknownFields(beginMessage)
        return BranEmvEventOnSendAuthorization(
          encrypted_card_data = encrypted_card_data ?: throw missingRequiredFields(encrypted_card_data, "encrypted_card_data"),
          card_presence_required = card_presence_required ?: throw missingRequiredFields(card_presence_required, "card_presence_required"),
          card_info = card_info ?: throw missingRequiredFields(card_info, "card_info"),
          unknownFields = unknownFields
        )
      }

      // Passes card_info through CardInfo's own redaction and drops the unknown fields, returning
      // a new instance built by copy.
      override fun redact(value: BranEmvEventOnSendAuthorization): BranEmvEventOnSendAuthorization = value.copy(
        card_info = CardInfo.ADAPTER.redact(value.card_info),
        unknownFields = ByteString.EMPTY
      )
    }

    /**
     * Parcel reads go through ADAPTER's decoding, so the Parcel form follows the same proto
     * encoding.
     */
    @JvmField
    val CREATOR: Parcelable.Creator<BranEmvEventOnSendAuthorization> = AndroidMessage.newCreator(ADAPTER)
  }
}
