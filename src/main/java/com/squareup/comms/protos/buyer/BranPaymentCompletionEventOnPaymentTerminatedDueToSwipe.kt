/*
 * Represents an immutable protocol buffer message that carries a MagSwipe and two flags saying
 * whether track 1 and track 2 data are present, and converts it to and from bytes and Android
 * parcels. All three fields are required, so both the Builder and the ADAPTER's decode refuse to
 * produce an instance while any of them is missing. The companion ADAPTER writes tags 1 to 3 in
 * order and then appends the unknown field bytes kept from an earlier decode, so unrecognised
 * fields survive a decode and re-encode round trip. CREATOR reuses the same ADAPTER, so parcels
 * and wire bytes share one format.
 */
package com.squareup.comms.protos.buyer

import android.os.Parcelable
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
 * unknownFields holds the raw bytes of tags this type does not recognise, defaults to none, and is
 * handed to the base class together with ADAPTER.
 */
public class BranPaymentCompletionEventOnPaymentTerminatedDueToSwipe(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.comms.protos.buyer.MagSwipe#ADAPTER",
    label = WireField.Label.REQUIRED
  )
  public val swipe: MagSwipe,
  @field:WireField(
    tag = 2,
    adapter = "shadow.com.squareup.wire.ProtoAdapter#BOOL",
    label = WireField.Label.REQUIRED
  )
  public val has_track_1_data: Boolean,
  @field:WireField(
    tag = 3,
    adapter = "shadow.com.squareup.wire.ProtoAdapter#BOOL",
    label = WireField.Label.REQUIRED
  )
  public val has_track_2_data: Boolean,
  unknownFields: ByteString = ByteString.EMPTY
) : AndroidMessage<BranPaymentCompletionEventOnPaymentTerminatedDueToSwipe, BranPaymentCompletionEventOnPaymentTerminatedDueToSwipe.Builder>(ADAPTER, unknownFields) {
  /**
   * Copies every field into a fresh Builder, including the unknown field bytes, so calling build()
   * on an unchanged builder yields an equal message.
   */
  public override fun newBuilder(): Builder {
    val builder = Builder()
    builder.swipe = swipe
    builder.has_track_1_data = has_track_1_data
    builder.has_track_2_data = has_track_2_data
    builder.addUnknownFields(unknownFields)
    return builder
  }

  /**
   * Equality is by value over all three fields plus the unknown field bytes, so two messages that
   * differ only in unrecognised tags are not equal.
   */
  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is BranPaymentCompletionEventOnPaymentTerminatedDueToSwipe) return false
    return unknownFields == other.unknownFields
        && swipe == other.swipe
        && has_track_1_data == other.has_track_1_data
        && has_track_2_data == other.has_track_2_data
  }

  /**
   * The hash is cached in the inherited hashCode field, with 0 meaning not yet computed, so a
   * message whose real hash is 0 recomputes it on every call. Each step multiplies by 37 and adds
   * the next hash: with unknown bytes hashing to 1, a swipe hashing to 2 and both flags true (1231
   * each), the result is ((1*37+2)*37+1231)*37+1231 = 100169.
   */
  public override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + swipe.hashCode()
      result = result * 37 + has_track_1_data.hashCode()
      result = result * 37 + has_track_2_data.hashCode()
      hashCode = result
    }
    return result
  }

  /**
   * Prints the swipe through its own toString and leaves out the unknown fields.
   */
  public override fun toString(): String {
    val result = mutableListOf<String>()
    result += """swipe=$swipe"""
    result += """has_track_1_data=$has_track_1_data"""
    result += """has_track_2_data=$has_track_2_data"""
    return result.joinToString(prefix = "BranPaymentCompletionEventOnPaymentTerminatedDueToSwipe{", separator = ", ", postfix = "}")
  }

  /**
   * Any argument left out keeps this message's value, so copy(has_track_1_data = false) changes
   * only that flag.
   */
  public fun copy(
    swipe: MagSwipe = this.swipe,
    has_track_1_data: Boolean = this.has_track_1_data,
    has_track_2_data: Boolean = this.has_track_2_data,
    unknownFields: ByteString = this.unknownFields
  ): BranPaymentCompletionEventOnPaymentTerminatedDueToSwipe = BranPaymentCompletionEventOnPaymentTerminatedDueToSwipe(swipe, has_track_1_data, has_track_2_data, unknownFields)

  /**
   * Mutable counterpart for assembling a message field by field; a null field marks a required
   * value that has not been set yet.
   */
  public class Builder : Message.Builder<BranPaymentCompletionEventOnPaymentTerminatedDueToSwipe, Builder>() {
    @JvmField
    public var swipe: MagSwipe? = null

    @JvmField
    public var has_track_1_data: Boolean? = null

    @JvmField
    public var has_track_2_data: Boolean? = null

    public fun swipe(swipe: MagSwipe): Builder {
      this.swipe = swipe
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

    // Throws through missingRequiredFields for the first required field still null; for example, a
    // builder given only swipe fails on has_track_1_data.
    public override fun build(): BranPaymentCompletionEventOnPaymentTerminatedDueToSwipe {
      return BranPaymentCompletionEventOnPaymentTerminatedDueToSwipe(
        swipe = swipe ?: throw missingRequiredFields(swipe, "swipe"),
        has_track_1_data = has_track_1_data ?: throw
            missingRequiredFields(has_track_1_data, "has_track_1_data"),
        has_track_2_data = has_track_2_data ?: throw
            missingRequiredFields(has_track_2_data, "has_track_2_data"),
        unknownFields = buildUnknownFields()
      )
    }
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<BranPaymentCompletionEventOnPaymentTerminatedDueToSwipe> =
        object : ProtoAdapter<BranPaymentCompletionEventOnPaymentTerminatedDueToSwipe>(
      FieldEncoding.LENGTH_DELIMITED, 
      BranPaymentCompletionEventOnPaymentTerminatedDueToSwipe::class
    ) {
      // Must agree byte for byte with encode: the length-delimited MagSwipe under tag 1, two
      // booleans of one tag byte and one value byte each, and the retained unknown bytes.
      public override fun encodedSize(value: BranPaymentCompletionEventOnPaymentTerminatedDueToSwipe):
          Int {
        var size = value.unknownFields.size
        size += MagSwipe.ADAPTER.encodedSizeWithTag(1, value.swipe)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.has_track_1_data)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(3, value.has_track_2_data)
        return size
      }

      public override fun encode(writer: ProtoWriter,
          value: BranPaymentCompletionEventOnPaymentTerminatedDueToSwipe) {
        MagSwipe.ADAPTER.encodeWithTag(writer, 1, value.swipe)
        ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.has_track_1_data)
        ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.has_track_2_data)
        writer.writeBytes(value.unknownFields)
      }

      // Tags may arrive in any order, a repeated tag overwrites the earlier value, and forEachTag
      // collects unrecognised tags into the returned unknown field bytes.
      public override fun decode(reader: ProtoReader):
          BranPaymentCompletionEventOnPaymentTerminatedDueToSwipe {
        var swipe: MagSwipe? = null
        var has_track_1_data: Boolean? = null
        var has_track_2_data: Boolean? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> swipe = MagSwipe.ADAPTER.decode(reader)
            2 -> has_track_1_data = ProtoAdapter.BOOL.decode(reader)
            3 -> has_track_2_data = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        // A stream that lacks any of tags 1 to 3 fails here rather than producing a default value.
        return BranPaymentCompletionEventOnPaymentTerminatedDueToSwipe(
          swipe = swipe ?: throw missingRequiredFields(swipe, "swipe"),
          has_track_1_data = has_track_1_data ?: throw
              missingRequiredFields(has_track_1_data, "has_track_1_data"),
          has_track_2_data = has_track_2_data ?: throw
              missingRequiredFields(has_track_2_data, "has_track_2_data"),
          unknownFields = unknownFields
        )
      }

      // Delegates the swipe to MagSwipe's own redact, keeps both flags unchanged, and drops the
      // unknown field bytes because their content cannot be inspected.
      public override fun redact(value: BranPaymentCompletionEventOnPaymentTerminatedDueToSwipe):
          BranPaymentCompletionEventOnPaymentTerminatedDueToSwipe = value.copy(
        swipe = MagSwipe.ADAPTER.redact(value.swipe),
        unknownFields = ByteString.EMPTY
      )
    }

    /**
     * Parcels are written and read through ADAPTER, so a parcel holds the same bytes that encode
     * produces.
     */
    @JvmField
    public val CREATOR: Parcelable.Creator<BranPaymentCompletionEventOnPaymentTerminatedDueToSwipe>
        = AndroidMessage.newCreator(ADAPTER)
  }
}
