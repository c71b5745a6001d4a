/*
 * Holds a seller message with two required booleans, whether the buyer can swipe a card and
 * whether they can dip or tap one. It encodes and decodes as protobuf tags 1 and 2 through
 * ADAPTER, and parcels through CREATOR, which reuses that adapter. Builder collects the values one
 * setter at a time, and build rejects a missing field. Bytes under tags the decoder does not know
 * are kept and written back after the two known tags.
 */
package com.squareup.comms.protos.seller

import android.os.Parcelable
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
 * Notify the seller that the Open Tickets screen has been displayed and information regarding
 * the buyer's supported payment methods.
 */
class EnteringOpenTickets(
  /**
   * Indicates whether the buyer can swipe a card.
   */
  @field:WireField(
      tag = 1,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.REQUIRED
  )
  val can_swipe: Boolean,
  /**
   * Indicates whether the buyer can dip or tap a card.
   */
  @field:WireField(
      tag = 2,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.REQUIRED
  )
  val can_dip_tap: Boolean,
  unknownFields: ByteString = ByteString.EMPTY
) : AndroidMessage<EnteringOpenTickets, EnteringOpenTickets.Builder>(ADAPTER, unknownFields) {
  /**
   * The builder starts from both current values and the unknown bytes, so calling build right away
   * gives an equal message.
   */
  override fun newBuilder(): Builder {
    val builder = Builder()
    builder.can_swipe = can_swipe
    builder.can_dip_tap = can_dip_tap
    builder.addUnknownFields(unknownFields())
    return builder
  }

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is EnteringOpenTickets) return false
    // Comparison includes unknown fields as well as both flags.
    return unknownFields() == other.unknownFields() &&
        can_swipe == other.can_swipe &&
        can_dip_tap == other.can_dip_tap
  }

  override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields().hashCode()
      // The running value starts from the unknown-field hash and is then folded with 37 per field.
      // With empty unknown fields hashing to h, can_swipe true and can_dip_tap false, the result
      // is (h*37+1231)*37+1237.
      result = result * 37 + can_swipe.hashCode()
      result = result * 37 + can_dip_tap.hashCode()
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """can_swipe=$can_swipe"""
    result += """can_dip_tap=$can_dip_tap"""
    return result.joinToString(prefix = "EnteringOpenTickets{", separator = ", ", postfix = "}")
  }

  /**
   * Both flags and the unknown bytes default to this message's values.
   */
  fun copy(
    can_swipe: Boolean = this.can_swipe,
    can_dip_tap: Boolean = this.can_dip_tap,
    unknownFields: ByteString = this.unknownFields()
  ): EnteringOpenTickets = EnteringOpenTickets(can_swipe, can_dip_tap, unknownFields)

  class Builder : Message.Builder<EnteringOpenTickets, Builder>() {
    // A null value marks a field that has not been set yet; build and decode both treat null as
    // missing.
    @JvmField
    var can_swipe: Boolean? = null

    @JvmField
    var can_dip_tap: Boolean? = null

    /**
     * Indicates whether the buyer can swipe a card.
     */
    fun can_swipe(can_swipe: Boolean): Builder {
      this.can_swipe = can_swipe
      return this
    }

    /**
     * Indicates whether the buyer can dip or tap a card.
     */
    fun can_dip_tap(can_dip_tap: Boolean): Builder {
      this.can_dip_tap = can_dip_tap
      return this
    }

    override fun build(): EnteringOpenTickets {
      // The check runs on can_swipe first, so when both fields are unset the exception names
      // can_swipe.
      val can_swipe = can_swipe ?: throw Internal.missingRequiredFields(can_swipe, "can_swipe")
      val can_dip_tap = can_dip_tap ?: throw Internal.missingRequiredFields(can_dip_tap,
          "can_dip_tap")
      return EnteringOpenTickets(
        can_swipe = can_swipe,
        can_dip_tap = can_dip_tap,
        unknownFields = buildUnknownFields()
      )
    }
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<EnteringOpenTickets> = object : ProtoAdapter<EnteringOpenTickets>(
      FieldEncoding.LENGTH_DELIMITED, 
      EnteringOpenTickets::class
    ) {
      // BOOL fields take a fixed small size for each tag, so the total changes only with the
      // length of the unknown bytes.
      override fun encodedSize(value: EnteringOpenTickets): Int {
        var size = value.unknownFields().size
        size += ProtoAdapter.BOOL.encodedSizeWithTag(1, value.can_swipe)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.can_dip_tap)
        return size
      }

      override fun encode(writer: ProtoWriter, value: EnteringOpenTickets) {
        // Both fields are always written because they are required, even when false.
        ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.can_swipe)
        ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.can_dip_tap)
        writer.writeBytes(value.unknownFields())
      }

      override fun decode(reader: ProtoReader): EnteringOpenTickets {
        var can_swipe: Boolean? = null
        var can_dip_tap: Boolean? = null
        // Tags other than 1 and 2 are skipped into the unknown-field buffer, not rejected.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> can_swipe = ProtoAdapter.BOOL.decode(reader)
            2 -> can_dip_tap = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        // A message missing either flag fails here rather than producing a default false.
        return EnteringOpenTickets(
          can_swipe = can_swipe ?: throw Internal.missingRequiredFields(can_swipe, "can_swipe"),
          can_dip_tap = can_dip_tap ?: throw Internal.missingRequiredFields(can_dip_tap,
              "can_dip_tap"),
          unknownFields = unknownFields
        )
      }

      // Redaction removes only the unknown bytes and keeps both flags.
      override fun redact(value: EnteringOpenTickets): EnteringOpenTickets = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    /**
     * Android parceling goes through ADAPTER, so a parcel carries the same bytes as encode.
     */
    @JvmField
    val CREATOR: Parcelable.Creator<EnteringOpenTickets> = AndroidMessage.newCreator(ADAPTER)
  }
}
