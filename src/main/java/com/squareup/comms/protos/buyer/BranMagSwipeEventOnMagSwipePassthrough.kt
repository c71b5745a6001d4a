/*
 * Wire protobuf message that pairs a required card with two required flags telling whether track 1
 * and track 2 data were present in a mag swipe passthrough event. ADAPTER writes the fields in tag
 * order 1 to 3 and then the unknown bytes. It decodes into nullable locals and throws if any
 * required field is absent, and it redacts by redacting the card and dropping unknown fields.
 * newBuilder, copy and Builder move values in and out, CREATOR parcels through ADAPTER, and
 * hashCode is cached in the inherited hashCode field.
 */
package com.squareup.comms.protos.buyer

import android.os.Parcelable
import com.squareup.comms.protos.common.Card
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
 * All three fields are non-null and required. unknownFields defaults to empty, so instances built
 * in code carry no extra bytes unless they are passed in.
 */
public class BranMagSwipeEventOnMagSwipePassthrough(
  @field:WireField(
      tag = 1,
      adapter = "com.squareup.comms.protos.common.Card#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  @JvmField
  public val card: Card,
  @field:WireField(
      tag = 2,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.REQUIRED
  )
  @JvmField
  public val has_track_1_data: Boolean,
  @field:WireField(
      tag = 3,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.REQUIRED
  )
  @JvmField
  public val has_track_2_data: Boolean,
  unknownFields: ByteString = ByteString.EMPTY
) : AndroidMessage<BranMagSwipeEventOnMagSwipePassthrough,
    BranMagSwipeEventOnMagSwipePassthrough.Builder>(ADAPTER, unknownFields) {
  /**
   * The builder gets every field plus the unknown bytes, so calling build() on it unchanged yields
   * a message equal to this one.
   */
  public override fun newBuilder(): Builder {
    val builder = Builder()
    builder.card = card
    builder.has_track_1_data = has_track_1_data
    builder.has_track_2_data = has_track_2_data
    builder.addUnknownFields(unknownFields)
    return builder
  }

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is BranMagSwipeEventOnMagSwipePassthrough) return false
    // Unknown bytes count toward equality, so two messages with the same card and flags but
    // different unknown fields are not equal.
    if (unknownFields != other.unknownFields) return false
    if (card != other.card) return false
    if (has_track_1_data != other.has_track_1_data) return false
    if (has_track_2_data != other.has_track_2_data) return false
    return true
  }

  public override fun hashCode(): Int {
    // A cached value of 0 means not yet computed; a hash that really is 0 is recomputed on every
    // call, with the same result each time.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // Each step multiplies by 37 before adding, so the hash depends on field order. For example,
      // swapping the two flag values usually changes the result.
      result = result * 37 + card.hashCode()
      result = result * 37 + has_track_1_data.hashCode()
      result = result * 37 + has_track_2_data.hashCode()
      hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // The card is printed through its own toString, so what appears here is whatever Card chooses
    // to show.
    result += """card=$card"""
    result += """has_track_1_data=$has_track_1_data"""
    result += """has_track_2_data=$has_track_2_data"""
    return result.joinToString(prefix = "BranMagSwipeEventOnMagSwipePassthrough{", separator = ", ",
        postfix = "}")
  }

  /**
   * Any argument left out keeps this instance's value, including the unknown bytes.
   */
  public fun copy(
    card: Card = this.card,
    has_track_1_data: Boolean = this.has_track_1_data,
    has_track_2_data: Boolean = this.has_track_2_data,
    unknownFields: ByteString = this.unknownFields
  ): BranMagSwipeEventOnMagSwipePassthrough =
      BranMagSwipeEventOnMagSwipePassthrough(card, has_track_1_data, has_track_2_data, unknownFields)

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<BranMagSwipeEventOnMagSwipePassthrough> =
        object : ProtoAdapter<BranMagSwipeEventOnMagSwipePassthrough>(
        FieldEncoding.LENGTH_DELIMITED,
        BranMagSwipeEventOnMagSwipePassthrough::class
      ) {
        public override fun encodedSize(value: BranMagSwipeEventOnMagSwipePassthrough): Int {
          // Unknown bytes are counted because encode appends them after the known fields. Each
          // flag adds 2 bytes: one key byte for tag 2 or 3 and one varint byte for the boolean.
          var size = value.unknownFields.size
          size += Card.ADAPTER.encodedSizeWithTag(1, value.card)
          size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.has_track_1_data)
          size += ProtoAdapter.BOOL.encodedSizeWithTag(3, value.has_track_2_data)
          return size
        }

        public override fun encode(writer: ProtoWriter,
            value: BranMagSwipeEventOnMagSwipePassthrough) {
          Card.ADAPTER.encodeWithTag(writer, 1, value.card)
          ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.has_track_1_data)
          ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.has_track_2_data)
          // Unknown fields go last, so they are re-emitted after the known tags rather than at
          // their original positions.
          writer.writeBytes(value.unknownFields)
        }

        public override fun decode(reader: ProtoReader): BranMagSwipeEventOnMagSwipePassthrough {
          var card: Card? = null
          var has_track_1_data: Boolean? = null
          var has_track_2_data: Boolean? = null
          // forEachTag collects the bytes that readUnknownField keeps for unrecognised tags. If a
          // tag appears twice, the later value overwrites the earlier one.
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              1 -> card = Card.ADAPTER.decode(reader)
              2 -> has_track_1_data = ProtoAdapter.BOOL.decode(reader)
              3 -> has_track_2_data = ProtoAdapter.BOOL.decode(reader)
              else -> reader.readUnknownField(tag)
            }
          }
          // A payload missing any of tags 1 to 3 fails here instead of yielding a message with a
          // default value.
          return BranMagSwipeEventOnMagSwipePassthrough(
            card = card ?: throw Internal.missingRequiredFields(card, "card"),
            has_track_1_data = has_track_1_data ?: throw
                Internal.missingRequiredFields(has_track_1_data, "has_track_1_data"),
            has_track_2_data = has_track_2_data ?: throw
                Internal.missingRequiredFields(has_track_2_data, "has_track_2_data"),
            unknownFields = unknownFields
          )
        }

        // Only the card and unknown fields are redacted; the track flags are kept.
        public override fun redact(value: BranMagSwipeEventOnMagSwipePassthrough):
            BranMagSwipeEventOnMagSwipePassthrough = value.copy(
          card = Card.ADAPTER.redact(value.card),
          unknownFields = ByteString.EMPTY
        )
      }

    // Parcelling goes through ADAPTER, so a parcel holds the same bytes as the protobuf encoding.
    @JvmField
    public val CREATOR: Parcelable.Creator<BranMagSwipeEventOnMagSwipePassthrough> =
        AndroidMessage.newCreator(ADAPTER)
  }

  public class Builder :
      Message.Builder<BranMagSwipeEventOnMagSwipePassthrough, Builder>() {
    /**
     * Builder fields start as null so that build() can tell an unset field from a field set to
     * false.
     */
    @JvmField
    public var card: Card? = null

    @JvmField
    public var has_track_1_data: Boolean? = null

    @JvmField
    public var has_track_2_data: Boolean? = null

    public fun card(card: Card): Builder {
      this.card = card
      return this
    }

    public fun has_track_1_data(has_track_1_data: Boolean): Builder {
      this.has_track_1_data = has_track_1_data
      return this
    }

    public fun has_track_2_data(has_track_2_data: Boolean): Builder {
      this.has_track_2_data = has_track_2_data
      return this
    }

    /**
     * build() throws if any of the three fields is still null. Unknown bytes come from earlier
     * addUnknownFields calls, such as the one in newBuilder.
     */
    public override fun build(): BranMagSwipeEventOnMagSwipePassthrough = BranMagSwipeEventOnMagSwipePassthrough(
        card = card ?: throw Internal.missingRequiredFields(card, "card"),
        has_track_1_data = has_track_1_data ?: throw
            Internal.missingRequiredFields(has_track_1_data, "has_track_1_data"),
        has_track_2_data = has_track_2_data ?: throw
            Internal.missingRequiredFields(has_track_2_data, "has_track_2_data"),
        unknownFields = buildUnknownFields()
    )
  }
}
