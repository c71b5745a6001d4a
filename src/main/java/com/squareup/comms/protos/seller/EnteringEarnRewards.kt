/*
 * Holds a seller message with two required fields, a timer length in milliseconds and a workflow
 * flag, and converts it to and from protobuf bytes and Android parcels. A value can come from the
 * constructor, from Builder, or from ADAPTER.decode. Builder and decode both throw when either
 * field is absent. ADAPTER writes tags 1 and 2 and then any unknown bytes kept from an earlier
 * decode, so fields this code does not recognize survive a decode and re-encode. CREATOR parcels
 * through the same ADAPTER encoding.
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
 * Notify the seller that the buyer is entering the Earn Rewards Screen, along with some metadata
 * about the screen.
 */
class EnteringEarnRewards(
  /**
   * Number of Millisecond for timer to expire.
   */
  @field:WireField(
      tag = 1,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#INT32",
      label = WireField.Label.REQUIRED
  )
  val timeout_duration_millis: Int,
  /**
   * Indicates whether the EarnRewardsScreen is being used within the context of the Rewards
   * Enrollment Workflow.
   */
  @field:WireField(
      tag = 2,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.REQUIRED
  )
  val using_enrollment_workflow: Boolean,
  unknownFields: ByteString = ByteString.EMPTY
) : AndroidMessage<EnteringEarnRewards, EnteringEarnRewards.Builder>(ADAPTER, unknownFields) {
  /**
   * Unknown fields are carried over too, so a message rebuilt from this builder encodes to the
   * same bytes.
   */
  override fun newBuilder(): Builder {
    val builder = Builder()
    builder.timeout_duration_millis = timeout_duration_millis
    builder.using_enrollment_workflow = using_enrollment_workflow
    builder.addUnknownFields(unknownFields())
    return builder
  }

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is EnteringEarnRewards) return false
    // Unknown fields count toward equality, so two messages with equal known fields but different
    // unrecognized bytes are not equal.
    return unknownFields() == other.unknownFields() &&
        timeout_duration_millis == other.timeout_duration_millis &&
        using_enrollment_workflow == other.using_enrollment_workflow
  }

  /**
   * The result is cached in the inherited hashCode field, where 0 means not yet computed; a hash
   * that really comes out as 0 is recomputed on every call.
   */
  override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields().hashCode()
      // Each step multiplies the running value by 37 and adds the next field's hash: a running
      // value r with a timeout of 5000 becomes r*37+5000. A Boolean adds 1231 for true and 1237
      // for false.
      result = result * 37 + timeout_duration_millis.hashCode()
      result = result * 37 + using_enrollment_workflow.hashCode()
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """timeout_duration_millis=$timeout_duration_millis"""
    result += """using_enrollment_workflow=$using_enrollment_workflow"""
    // Unknown fields are left out of this text.
    return result.joinToString(prefix = "EnteringEarnRewards{", separator = ", ", postfix = "}")
  }

  /**
   * Any argument left out keeps this message's current value, including its unknown fields.
   */
  fun copy(
    timeout_duration_millis: Int = this.timeout_duration_millis,
    using_enrollment_workflow: Boolean = this.using_enrollment_workflow,
    unknownFields: ByteString = this.unknownFields()
  ): EnteringEarnRewards = EnteringEarnRewards(timeout_duration_millis, using_enrollment_workflow,
      unknownFields)

  class Builder : Message.Builder<EnteringEarnRewards, Builder>() {
    // This is nullable so that build can tell an unset required field from a set one; 0 and false
    // are valid set values.
    @JvmField
    var timeout_duration_millis: Int? = null

    @JvmField
    var using_enrollment_workflow: Boolean? = null

    /**
     * Number of Millisecond for timer to expire.
     */
    fun timeout_duration_millis(timeout_duration_millis: Int): Builder {
      this.timeout_duration_millis = timeout_duration_millis
      return this
    }

    /**
     * Indicates whether the EarnRewardsScreen is being used within the context of the Rewards
     * Enrollment Workflow.
     */
    fun using_enrollment_workflow(using_enrollment_workflow: Boolean): Builder {
      this.using_enrollment_workflow = using_enrollment_workflow
      return this
    }

    override fun build(): EnteringEarnRewards {
      // When a setter was never called, this throws the exception made by
      // Internal.missingRequiredFields, which names the field.
      val timeout_duration_millis = timeout_duration_millis ?: throw
          Internal.missingRequiredFields(timeout_duration_millis, "timeout_duration_millis")
      val using_enrollment_workflow = using_enrollment_workflow ?: throw
          Internal.missingRequiredFields(using_enrollment_workflow, "using_enrollment_workflow")
      return EnteringEarnRewards(
        timeout_duration_millis = timeout_duration_millis,
        using_enrollment_workflow = using_enrollment_workflow,
        unknownFields = buildUnknownFields()
      )
    }
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<EnteringEarnRewards> = object : ProtoAdapter<EnteringEarnRewards>(
      FieldEncoding.LENGTH_DELIMITED, 
      EnteringEarnRewards::class
    ) {
      // The result must equal the number of bytes encode writes: the unknown bytes plus each
      // tagged field.
      override fun encodedSize(value: EnteringEarnRewards): Int {
        var size = value.unknownFields().size
        size += ProtoAdapter.INT32.encodedSizeWithTag(1, value.timeout_duration_millis)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.using_enrollment_workflow)
        return size
      }

      override fun encode(writer: ProtoWriter, value: EnteringEarnRewards) {
        ProtoAdapter.INT32.encodeWithTag(writer, 1, value.timeout_duration_millis)
        ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.using_enrollment_workflow)
        // Unknown bytes are written last, after the known tags, as decode captured them.
        writer.writeBytes(value.unknownFields())
      }

      override fun decode(reader: ProtoReader): EnteringEarnRewards {
        var timeout_duration_millis: Int? = null
        var using_enrollment_workflow: Boolean? = null
        // forEachTag reads tags until the message ends and returns the bytes gathered by
        // readUnknownField for every tag other than 1 and 2.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // If a tag appears more than once, the later value overwrites the earlier one.
            1 -> timeout_duration_millis = ProtoAdapter.INT32.decode(reader)
            2 -> using_enrollment_workflow = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        // Required fields are checked only after every tag is read, so the order of fields in the
        // input does not matter.
        return EnteringEarnRewards(
          timeout_duration_millis = timeout_duration_millis ?: throw
              Internal.missingRequiredFields(timeout_duration_millis, "timeout_duration_millis"),
          using_enrollment_workflow = using_enrollment_workflow ?: throw
              Internal.missingRequiredFields(using_enrollment_workflow, "using_enrollment_workflow"),
          unknownFields = unknownFields
        )
      }

      // Only unknown fields are dropped; both known fields are kept unchanged.
      override fun redact(value: EnteringEarnRewards): EnteringEarnRewards = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    @JvmField
    val CREATOR: Parcelable.Creator<EnteringEarnRewards> = AndroidMessage.newCreator(ADAPTER)
  }
}
