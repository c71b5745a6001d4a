/*
 * Defines an immutable protobuf message with three required fields (a byte string, an Int and a
 * Boolean) and keeps any unrecognized fields as raw bytes. The companion ADAPTER encodes and
 * decodes it. The Builder collects values as nullables and rejects missing ones in build().
 * CREATOR is made from ADAPTER, so parceling uses the same wire encoding. Instances are built
 * either through the constructor, the Builder or ADAPTER.decode.
 */
package com.squareup.comms.protos.buyer

import android.os.Parcelable
import com.squareup.wire.AndroidMessage
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.WireField
import com.squareup.wire.internal.missingRequiredFields
import okio.ByteString

/**
 * All three fields are non-null and required at construction, and unknownFields defaults to empty
 * when no unrecognized data was read.
 */
public class BranPaymentCompletionEventOnPaymentApproved(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#BYTES",
    label = WireField.Label.REQUIRED,
  )
  @JvmField
  public val encrypted_card_data: ByteString,
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#INT32",
    label = WireField.Label.REQUIRED,
  )
  @JvmField
  public val standard_message_swig_value: Int,
  @field:WireField(
    tag = 3,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    label = WireField.Label.REQUIRED,
  )
  @JvmField
  public val approved_offline: Boolean,
  unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<BranPaymentCompletionEventOnPaymentApproved,
    BranPaymentCompletionEventOnPaymentApproved.Builder>(ADAPTER, unknownFields) {
  /**
   * Copies every field and the unknown bytes, so calling newBuilder().build() gives back an equal
   * message.
   */
  override fun newBuilder(): Builder {
    val builder = Builder()
    builder.encrypted_card_data = encrypted_card_data
    builder.standard_message_swig_value = standard_message_swig_value
    builder.approved_offline = approved_offline
    builder.addUnknownFields(unknownFields)
    return builder
  }

  /**
   * unknownFields is part of equality, so two messages with identical declared fields but
   * different unrecognized bytes compare unequal.
   */
  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is BranPaymentCompletionEventOnPaymentApproved) return false
    return unknownFields == other.unknownFields
        && encrypted_card_data == other.encrypted_card_data
        && standard_message_swig_value == other.standard_message_swig_value
        && approved_offline == other.approved_offline
  }

  /**
   * The result is cached in the inherited hashCode field, where 0 means not yet computed. A hash
   * that really computes to 0 is therefore recomputed on every call. It combines unknownFields
   * first, then each field, multiplying the running value by 37 before each addition.
   */
  public override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + encrypted_card_data.hashCode()
      result = result * 37 + standard_message_swig_value.hashCode()
      result = result * 37 + approved_offline.hashCode()
      hashCode = result
    }
    return result
  }

  /**
   * Lists the three declared fields in tag order and leaves out unknownFields.
   */
  public override fun toString(): String {
    val result = mutableListOf<String>()
    result += """encrypted_card_data=$encrypted_card_data"""
    result += """standard_message_swig_value=$standard_message_swig_value"""
    result += """approved_offline=$approved_offline"""
    return result.joinToString(prefix = "BranPaymentCompletionEventOnPaymentApproved{", separator =
        ", ", postfix = "}")
  }

  public fun copy(
    encrypted_card_data: ByteString = this.encrypted_card_data,
    standard_message_swig_value: Int = this.standard_message_swig_value,
    approved_offline: Boolean = this.approved_offline,
    unknownFields: ByteString = this.unknownFields,
  ): BranPaymentCompletionEventOnPaymentApproved =
      BranPaymentCompletionEventOnPaymentApproved(encrypted_card_data, standard_message_swig_value,
      approved_offline, unknownFields)

  /**
   * Fields are nullable so that build() can tell a value that was never set from a set default
   * such as 0 or false.
   */
  public class Builder :
      Message.Builder<BranPaymentCompletionEventOnPaymentApproved, Builder>() {
    @JvmField
    public var encrypted_card_data: ByteString? = null

    @JvmField
    public var standard_message_swig_value: Int? = null

    @JvmField
    public var approved_offline: Boolean? = null

    public fun encrypted_card_data(encrypted_card_data: ByteString): Builder {
      this.encrypted_card_data = encrypted_card_data
      return this
    }

    public fun standard_message_swig_value(standard_message_swig_value: Int): Builder {
      this.standard_message_swig_value = standard_message_swig_value
      return this
    }

    public fun approved_offline(approved_offline: Boolean): Builder {
      this.approved_offline = approved_offline
      return this
    }

    // Fields are checked in tag order, and the first one still null throws through
    // missingRequiredFields, so later missing fields are not reported in that call.
    public override fun build(): BranPaymentCompletionEventOnPaymentApproved {
      val encrypted_card_data = this.encrypted_card_data
          ?: throw missingRequiredFields(encrypted_card_data, "encrypted_card_data")
      val standard_message_swig_value = this.standard_message_swig_value
          ?: throw missingRequiredFields(standard_message_swig_value,
          "standard_message_swig_value")
      val approved_offline = this.approved_offline
          ?: throw missingRequiredFields(approved_offline, "approved_offline")
      return BranPaymentCompletionEventOnPaymentApproved(
          encrypted_card_data = encrypted_card_data,
          standard_message_swig_value = standard_message_swig_value,
          approved_offline = approved_offline,
          unknownFields = buildUnknownFields()
      )
    }
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<BranPaymentCompletionEventOnPaymentApproved> =
        object : ProtoAdapter<BranPaymentCompletionEventOnPaymentApproved>(
      FieldEncoding.LENGTH_DELIMITED,
      BranPaymentCompletionEventOnPaymentApproved::class
    ) {
      // Must match exactly what encode writes. The unknown bytes count at their raw size because
      // encode appends them unchanged.
      public override fun encodedSize(`value`: BranPaymentCompletionEventOnPaymentApproved): Int {
        var size = value.unknownFields.size
        size += ProtoAdapter.BYTES.encodedSizeWithTag(1, value.encrypted_card_data)
        size += ProtoAdapter.INT32.encodedSizeWithTag(2, value.standard_message_swig_value)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(3, value.approved_offline)
        return size
      }

      // Writes tags 1, 2 and 3 in order, then appends the unknown bytes. Because the fields are
      // non-null they are written even when they hold 0, false or an empty byte string.
      public override fun encode(writer: ProtoWriter,
          `value`: BranPaymentCompletionEventOnPaymentApproved) {
        ProtoAdapter.BYTES.encodeWithTag(writer, 1, value.encrypted_card_data)
        ProtoAdapter.INT32.encodeWithTag(writer, 2, value.standard_message_swig_value)
        ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.approved_offline)
        writer.writeBytes(value.unknownFields)
      }

      // Starts each field as null so a tag absent from the input can be detected after the loop.
      public override fun decode(reader: ProtoReader): BranPaymentCompletionEventOnPaymentApproved {
        var encrypted_card_data: ByteString? = null
        var standard_message_swig_value: Int? = null
        var approved_offline: Boolean? = null
        // forEachTag returns the bytes of every tag routed to readUnknownField, which become this
        // message's unknownFields.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // If a tag appears more than once, the last value read replaces the earlier one.
            1 -> encrypted_card_data = ProtoAdapter.BYTES.decode(reader)
            2 -> standard_message_swig_value = ProtoAdapter.INT32.decode(reader)
            3 -> approved_offline = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        // A missing tag throws via missingRequiredFields, checked in the order 1, 2, 3.
        return BranPaymentCompletionEventOnPaymentApproved(
          encrypted_card_data = encrypted_card_data ?: throw
              missingRequiredFields(encrypted_card_data, "encrypted_card_data"),
          standard_message_swig_value = standard_message_swig_value ?: throw
              missingRequiredFields(standard_message_swig_value, "standard_message_swig_value"),
          approved_offline = approved_offline ?: throw
              missingRequiredFields(approved_offline, "approved_offline"),
          unknownFields = unknownFields
        )
      }

      // Only the unknown bytes are cleared; encrypted_card_data and the other declared fields are
      // returned unchanged.
      public override fun redact(`value`: BranPaymentCompletionEventOnPaymentApproved):
          BranPaymentCompletionEventOnPaymentApproved = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    /**
     * Parcels are written and read through ADAPTER, so a parceled message carries its unknown
     * fields too.
     */
    @JvmField
    public val CREATOR: Parcelable.Creator<BranPaymentCompletionEventOnPaymentApproved> =
        AndroidMessage.newCreator(ADAPTER)
  }
}
