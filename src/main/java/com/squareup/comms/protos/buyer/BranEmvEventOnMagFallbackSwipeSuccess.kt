/*
 * Holds a Wire protobuf message that reports a successful magnetic-stripe fallback swipe: a
 * fallback indicator, the swipe itself, and whether track 1 and track 2 data were present.
 * Instances are immutable. The Builder gathers fields one at a time, and build() rejects any that
 * are still unset, while copy() makes a changed instance directly. The companion ADAPTER writes
 * the fields as tags 1 to 4 plus any preserved unknown bytes, reads them back with the same
 * required-field check, and redacts through the nested swipe's adapter. CREATOR wraps ADAPTER, so
 * Parcel transfer uses that same encoding.
 */
package com.squareup.comms.protos.buyer

import android.os.Parcelable
import com.squareup.comms.protos.buyer.FallbackSwipe.ChipCardFallbackIndicator
import shadow.com.squareup.wire.AndroidMessage
import shadow.com.squareup.wire.FieldEncoding
import shadow.com.squareup.wire.Message
import shadow.com.squareup.wire.ProtoAdapter
import shadow.com.squareup.wire.ProtoReader
import shadow.com.squareup.wire.ProtoWriter
import shadow.com.squareup.wire.WireField
import shadow.com.squareup.wire.internal.missingRequiredFields
import shadow.okio.ByteString

/**
 * All four fields are required and non-null. unknownFields carries the raw bytes of tags this
 * class does not recognise, and it defaults to empty for messages built in code.
 */
class BranEmvEventOnMagFallbackSwipeSuccess(
  @field:WireField(
      tag = 1,
      adapter = "com.squareup.comms.protos.buyer.FallbackSwipe${'$'}ChipCardFallbackIndicator#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  @JvmField
  val fallback_type: ChipCardFallbackIndicator,
  @field:WireField(
      tag = 2,
      adapter = "com.squareup.comms.protos.buyer.MagSwipe#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  @JvmField
  val swipe: MagSwipe,
  @field:WireField(
      tag = 3,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.REQUIRED
  )
  @JvmField
  val has_track_1_data: Boolean,
  @field:WireField(
      tag = 4,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.REQUIRED
  )
  @JvmField
  val has_track_2_data: Boolean,
  unknownFields: ByteString = ByteString.EMPTY
) : AndroidMessage<BranEmvEventOnMagFallbackSwipeSuccess, BranEmvEventOnMagFallbackSwipeSuccess.Builder>(ADAPTER,
    unknownFields) {
  /**
   * Copies every field and the unknown bytes, so calling build() on an untouched builder returns a
   * message equal to this one.
   */
  override fun newBuilder(): Builder {
    val builder = Builder()
    builder.fallback_type = fallback_type
    builder.swipe = swipe
    builder.has_track_1_data = has_track_1_data
    builder.has_track_2_data = has_track_2_data
    builder.addUnknownFields(unknownFields())
    return builder
  }

  override fun equals(other: Any?): Boolean {
    if (other === this) {
      return true
    }
    if (other !is BranEmvEventOnMagFallbackSwipeSuccess) {
      return false
    }
    // Unknown fields take part in equality, so two messages with identical known fields but
    // different extra tags are not equal.
    return unknownFields() == other.unknownFields()
        && fallback_type == other.fallback_type
        && swipe == other.swipe
        && has_track_1_data == other.has_track_1_data
        && has_track_2_data == other.has_track_2_data
  }

  override fun hashCode(): Int {
    // The hash is cached in the inherited hashCode field, and 0 means not computed yet. A message
    // whose hash really works out to 0 is therefore recomputed on each call, with the same result.
    var result = hashCode
    if (result == 0) {
      result = unknownFields().hashCode()
      // Each step multiplies by 37 and adds the next field. For example, a running value of 2 and
      // a field hash of 5 give 2*37+5 = 79.
      result = result * 37 + fallback_type.hashCode()
      result = result * 37 + swipe.hashCode()
      result = result * 37 + has_track_1_data.hashCode()
      result = result * 37 + has_track_2_data.hashCode()
      hashCode = result
    }
    return result
  }

  /**
   * Unknown fields are left out of the text. The nested swipe is printed through its own toString.
   */
  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """fallback_type=$fallback_type"""
    result += """swipe=$swipe"""
    result += """has_track_1_data=$has_track_1_data"""
    result += """has_track_2_data=$has_track_2_data"""
    return result.joinToString(prefix = "BranEmvEventOnMagFallbackSwipeSuccess{", separator = ", ",
        postfix = "}")
  }

  /**
   * unknownFields is kept by default, so a copy re-encodes to the same extra tags unless the
   * caller passes a different value, as redact does.
   */
  fun copy(
    fallback_type: ChipCardFallbackIndicator = this.fallback_type,
    swipe: MagSwipe = this.swipe,
    has_track_1_data: Boolean = this.has_track_1_data,
    has_track_2_data: Boolean = this.has_track_2_data,
    unknownFields: ByteString = this.unknownFields()
  ): BranEmvEventOnMagFallbackSwipeSuccess =
      BranEmvEventOnMagFallbackSwipeSuccess(fallback_type, swipe, has_track_1_data, has_track_2_data,
          unknownFields)

  class Builder :
      Message.Builder<BranEmvEventOnMagFallbackSwipeSuccess, Builder>() {
    // Builder fields are nullable so that build() can tell a field that was never set apart from a
    // real value such as false.
    @JvmField
    var fallback_type: ChipCardFallbackIndicator? = null

    @JvmField
    var swipe: MagSwipe? = null

    @JvmField
    var has_track_1_data: Boolean? = null

    @JvmField
    var has_track_2_data: Boolean? = null

    fun fallback_type(fallback_type: ChipCardFallbackIndicator): Builder {
      this.fallback_type = fallback_type
      return this
    }

    fun swipe(swipe: MagSwipe): Builder {
      this.swipe = swipe
      return this
    }

    fun has_track_1_data(has_track_1_data: Boolean): Builder {
      this.has_track_1_data = has_track_1_data
      return this
    }

    fun has_track_2_data(has_track_2_data: Boolean): Builder {
      this.has_track_2_data = has_track_2_data
      return this
    }

    // The required fields are checked in declaration order. The first one still null makes
    // missingRequiredFields throw, and that exception names the field.
    override fun build(): BranEmvEventOnMagFallbackSwipeSuccess =
      BranEmvEventOnMagFallbackSwipeSuccess(
              fallback_type = fallback_type ?: throw missingRequiredFields(fallback_type,
                  "fallback_type"),
              swipe = swipe ?: throw missingRequiredFields(swipe, "swipe"),
              has_track_1_data = has_track_1_data ?: throw missingRequiredFields(has_track_1_data,
                  "has_track_1_data"),
              has_track_2_data = has_track_2_data ?: throw missingRequiredFields(has_track_2_data,
                  "has_track_2_data"),
              unknownFields = buildUnknownFields()
          )
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<BranEmvEventOnMagFallbackSwipeSuccess> =
        object : ProtoAdapter<BranEmvEventOnMagFallbackSwipeSuccess>(
            FieldEncoding.LENGTH_DELIMITED, BranEmvEventOnMagFallbackSwipeSuccess::class
        ) {
      // The sum has to match the bytes that encode writes, because a nested or length-delimited
      // use of this message relies on this size for its length prefix.
      override fun encodedSize(value: BranEmvEventOnMagFallbackSwipeSuccess): Int {
        var size = value.unknownFields().size
        size += ChipCardFallbackIndicator.ADAPTER.encodedSizeWithTag(1, value.fallback_type)
        size += MagSwipe.ADAPTER.encodedSizeWithTag(2, value.swipe)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(3, value.has_track_1_data)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(4, value.has_track_2_data)
        return size
      }

      // The known tags are written in ascending order, then the unknown bytes are appended
      // unchanged, so re-encoding a decoded message keeps tags this class does not understand.
      override fun encode(writer: ProtoWriter,
          value: BranEmvEventOnMagFallbackSwipeSuccess) {
        ChipCardFallbackIndicator.ADAPTER.encodeWithTag(writer, 1, value.fallback_type)
        MagSwipe.ADAPTER.encodeWithTag(writer, 2, value.swipe)
        ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.has_track_1_data)
        ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.has_track_2_data)
        writer.writeBytes(value.unknownFields())
      }

      override fun decode(reader: ProtoReader):
          BranEmvEventOnMagFallbackSwipeSuccess {
        var fallback_type: ChipCardFallbackIndicator? = null
        var swipe: MagSwipe? = null
        var has_track_1_data: Boolean? = null
        var has_track_2_data: Boolean? = null
        // forEachTag reads each field until the message ends and returns the bytes gathered by
        // readUnknownField. If a tag repeats, the plain assignment lets the last value win.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> fallback_type = ChipCardFallbackIndicator.ADAPTER.decode(reader)
            2 -> swipe = MagSwipe.ADAPTER.decode(reader)
            3 -> has_track_1_data = ProtoAdapter.BOOL.decode(reader)
            4 -> has_track_2_data = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        // The required fields are checked only after the whole message has been read, so a field
        // may appear anywhere in the stream, but one that never appears makes decoding throw.
        return BranEmvEventOnMagFallbackSwipeSuccess(
            fallback_type = fallback_type ?: throw missingRequiredFields(fallback_type,
                "fallback_type"),
            swipe = swipe ?: throw missingRequiredFields(swipe, "swipe"),
            has_track_1_data = has_track_1_data ?: throw
                missingRequiredFields(has_track_1_data, "has_track_1_data"),
            has_track_2_data = has_track_2_data ?: throw
                missingRequiredFields(has_track_2_data, "has_track_2_data"),
            unknownFields = unknownFields
        )
      }

      // The fallback indicator and both track flags are kept as they are. Redacting the swipe is
      // left to MagSwipe's adapter. Unknown bytes are dropped because their content cannot be
      // inspected.
      override fun redact(value: BranEmvEventOnMagFallbackSwipeSuccess):
          BranEmvEventOnMagFallbackSwipeSuccess = value.copy(
        swipe = MagSwipe.ADAPTER.redact(value.swipe),
        unknownFields = ByteString.EMPTY
      )
    }

    /**
     * AndroidMessage.newCreator builds the Parcelable creator from ADAPTER, so parcelling
     * serialises the message with the protobuf encoding above.
     */
    @JvmField
    val CREATOR: Parcelable.Creator<BranEmvEventOnMagFallbackSwipeSuccess> =
        AndroidMessage.newCreator(ADAPTER)
  }
}
