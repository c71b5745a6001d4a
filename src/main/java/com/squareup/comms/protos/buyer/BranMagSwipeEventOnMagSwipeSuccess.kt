/*
 * Defines a Wire protobuf message that pairs a required card with two required flags telling
 * whether track 1 and track 2 data are present, and lets it travel through Android parcels. The
 * companion ADAPTER is the single codec: it writes tags 1, 2 and 3 in that order, reads them back,
 * and keeps any unrecognised tags as unknown-field bytes so they survive a round trip. Builder,
 * decode and the constructor all require every field to be present. Builder.build and decode both
 * throw when a field is absent. CREATOR reuses ADAPTER, so parcel contents match the protobuf
 * encoding.
 */
package com.squareup.comms.protos.buyer

import android.os.Parcelable
import com.squareup.comms.protos.common.Card
import kotlin.jvm.JvmField
import shadow.com.squareup.wire.AndroidMessage
import shadow.com.squareup.wire.FieldEncoding
import shadow.com.squareup.wire.Message
import shadow.com.squareup.wire.ProtoAdapter
import shadow.com.squareup.wire.ProtoReader
import shadow.com.squareup.wire.ProtoWriter
import shadow.com.squareup.wire.WireField
import shadow.com.squareup.wire.internal.Internal
import shadow.okio.ByteString

/**
 * Every declared property is non-null, so a constructed instance always has all three required
 * values; unknownFields defaults to empty for messages built in code.
 */
class BranMagSwipeEventOnMagSwipeSuccess(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.comms.protos.common.Card#ADAPTER",
    label = WireField.Label.REQUIRED
  )
  @JvmField
  val card: Card,
  @field:WireField(
    tag = 2,
    adapter = "shadow.com.squareup.wire.ProtoAdapter#BOOL",
    label = WireField.Label.REQUIRED
  )
  @JvmField
  val has_track_1_data: Boolean,
  @field:WireField(
    tag = 3,
    adapter = "shadow.com.squareup.wire.ProtoAdapter#BOOL",
    label = WireField.Label.REQUIRED
  )
  @JvmField
  val has_track_2_data: Boolean,
  unknownFields: ByteString = ByteString.EMPTY
) : AndroidMessage<BranMagSwipeEventOnMagSwipeSuccess, BranMagSwipeEventOnMagSwipeSuccess.Builder>(ADAPTER,
    unknownFields) {
  /**
   * Copies every field plus the unknown bytes, so calling build() on an untouched result yields a
   * message equal to this one.
   */
  override fun newBuilder(): Builder {
    val builder = Builder()
    builder.card = card
    builder.has_track_1_data = has_track_1_data
    builder.has_track_2_data = has_track_2_data
    builder.addUnknownFields(unknownFields())
    return builder
  }

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is BranMagSwipeEventOnMagSwipeSuccess) return false
    // Unknown fields take part in equality, so two messages with the same card and flags but
    // different extra tags are not equal.
    return unknownFields() == other.unknownFields()
        && card == other.card
        && has_track_1_data == other.has_track_1_data
        && has_track_2_data == other.has_track_2_data
  }

  override fun hashCode(): Int {
    // The hash is cached in the inherited hashCode field, with 0 meaning "not yet computed". A
    // result that really is 0 is recomputed on every call. Fields are folded with multiplier 37 in
    // tag order.
    var result = hashCode
    if (result == 0) {
      result = unknownFields().hashCode()
      result = result * 37 + card.hashCode()
      result = result * 37 + has_track_1_data.hashCode()
      result = result * 37 + has_track_2_data.hashCode()
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // Lists the three declared fields in tag order. Unknown fields are left out of the string.
    result += """card=$card"""
    result += """has_track_1_data=$has_track_1_data"""
    result += """has_track_2_data=$has_track_2_data"""
    return result.joinToString(prefix = "BranMagSwipeEventOnMagSwipeSuccess{", separator =
    ", ", postfix = "}")
  }

  /**
   * Each parameter defaults to the current value, so copy(has_track_2_data = false) changes only
   * that flag and keeps the unknown bytes.
   */
  fun copy(
    card: Card = this.card,
    has_track_1_data: Boolean = this.has_track_1_data,
    has_track_2_data: Boolean = this.has_track_2_data,
    unknownFields: ByteString = this.unknownFields()
  ): BranMagSwipeEventOnMagSwipeSuccess = BranMagSwipeEventOnMagSwipeSuccess(card,
      has_track_1_data, has_track_2_data, unknownFields)

  /**
   * The properties are nullable here, unlike the message's, so build() can tell an unset field
   * from a set one.
   */
  class Builder : Message.Builder<BranMagSwipeEventOnMagSwipeSuccess, Builder>() {
    @JvmField
    var card: Card? = null

    @JvmField
    var has_track_1_data: Boolean? = null

    @JvmField
    var has_track_2_data: Boolean? = null

    fun card(card: Card) = apply {
      this.card = card
    }

    fun has_track_1_data(has_track_1_data: Boolean) = apply {
      this.has_track_1_data = has_track_1_data
    }

    fun has_track_2_data(has_track_2_data: Boolean) = apply {
      this.has_track_2_data = has_track_2_data
    }

    // Fields are checked in tag order and the first one missing throws. For example, a builder
    // with only card set fails on has_track_1_data.
    override fun build(): BranMagSwipeEventOnMagSwipeSuccess {
      val card = card ?: throw Internal.missingRequiredFields(card, "card")
      val has_track_1_data = has_track_1_data ?: throw Internal.missingRequiredFields(
          has_track_1_data, "has_track_1_data")
      val has_track_2_data = has_track_2_data ?: throw Internal.missingRequiredFields(
          has_track_2_data, "has_track_2_data")
      return BranMagSwipeEventOnMagSwipeSuccess(card, has_track_1_data, has_track_2_data,
          buildUnknownFields())
    }
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<BranMagSwipeEventOnMagSwipeSuccess> = object :
        ProtoAdapter<BranMagSwipeEventOnMagSwipeSuccess>(
        FieldEncoding.LENGTH_DELIMITED, 
        BranMagSwipeEventOnMagSwipeSuccess::class 
        ) {
      // Must equal the byte count encode writes. Each flag costs 2 bytes: tag 2 or 3 with varint
      // wire type fits in a one-byte key, plus a one-byte value.
      override fun encodedSize(value: BranMagSwipeEventOnMagSwipeSuccess): Int {
        var size = value.unknownFields().size
        size += Card.ADAPTER.encodedSizeWithTag(1, value.card)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.has_track_1_data)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(3, value.has_track_2_data)
        return size
      }

      // Unknown bytes are appended verbatim after the known tags, which is how fields from a newer
      // schema are passed through unchanged.
      override fun encode(writer: ProtoWriter, value: BranMagSwipeEventOnMagSwipeSuccess) {
        Card.ADAPTER.encodeWithTag(writer, 1, value.card)
        ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.has_track_1_data)
        ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.has_track_2_data)
        writer.writeBytes(value.unknownFields())
      }

      override fun decode(reader: ProtoReader): BranMagSwipeEventOnMagSwipeSuccess {
        var card: Card? = null
        var has_track_1_data: Boolean? = null
        var has_track_2_data: Boolean? = null
        // Each tag is handled by plain assignment, so a tag repeated in the stream keeps its last
        // value. Any other tag number is stored as unknown.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> card = Card.ADAPTER.decode(reader)
            2 -> has_track_1_data = ProtoAdapter.BOOL.decode(reader)
            3 -> has_track_2_data = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        // Required fields are checked only after the whole stream is read, so a message missing
        // any of tags 1 to 3 throws here.
        return BranMagSwipeEventOnMagSwipeSuccess(
          card = card ?: throw Internal.missingRequiredFields(card, "card"),
          has_track_1_data = has_track_1_data ?: throw
              Internal.missingRequiredFields(has_track_1_data, "has_track_1_data"),
          has_track_2_data = has_track_2_data ?: throw
              Internal.missingRequiredFields(has_track_2_data, "has_track_2_data"), unknownFields
        )
      }

      // Delegates card redaction to Card.ADAPTER, keeps both flags as they are, and discards the
      // unknown bytes.
      override fun redact(value: BranMagSwipeEventOnMagSwipeSuccess): BranMagSwipeEventOnMagSwipeSuccess =
          value.copy(
        card = Card.ADAPTER.redact(value.card),
        has_track_1_data = value.has_track_1_data,
        has_track_2_data = value.has_track_2_data,
        unknownFields = ByteString.EMPTY
      )
    }

    /**
     * Parcels are written and read through ADAPTER, so the parcel form is the protobuf encoding.
     */
    @JvmField
    val CREATOR: Parcelable.Creator<BranMagSwipeEventOnMagSwipeSuccess> =
        AndroidMessage.newCreator(ADAPTER)
  }
}
