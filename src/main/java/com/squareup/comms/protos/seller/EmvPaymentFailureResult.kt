/*
 * Defines a protobuf message with three optional fields (arpc bytes plus the decline_title and
 * decline_subtitle strings), together with a builder and a Wire adapter for the wire format. Every
 * field may be null, so Builder.build and ADAPTER.decode always succeed, and absent fields simply
 * stay null. encode writes only the non-null fields in tag order and then the retained unknown
 * bytes, and encodedSize adds up the same parts. Parceling on Android goes through CREATOR, which
 * is built from ADAPTER.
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
import shadow.okio.ByteString

class EmvPaymentFailureResult(
  @field:WireField(
    tag = 1,
    adapter = "shadow.com.squareup.wire.ProtoAdapter#BYTES"
  )
  @JvmField
  
  val arpc: ByteString? = null,
  @field:WireField(
    tag = 2,
    adapter = "shadow.com.squareup.wire.ProtoAdapter#STRING"
  )
  @JvmField
  
  val decline_title: String? = null,
  @field:WireField(
    tag = 3,
    adapter = "shadow.com.squareup.wire.ProtoAdapter#STRING"
  )
  @JvmField
  
  val decline_subtitle: String? = null,
  unknownFields: ByteString = ByteString.EMPTY
) : AndroidMessage<EmvPaymentFailureResult, EmvPaymentFailureResult.Builder>(ADAPTER, unknownFields) {
  /**
   * Carries over all three fields and the unknown bytes, so an unchanged rebuild is equal to the
   * original.
   */
  override fun newBuilder(): Builder {
    val builder = Builder()
    builder.arpc = arpc
    builder.decline_title = decline_title
    builder.decline_subtitle = decline_subtitle
    builder.addUnknownFields(unknownFields())
    return builder
  }

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is EmvPaymentFailureResult) return false
    // A null field compares equal only to null, and differing unknown bytes alone make two
    // messages unequal.
    return unknownFields() == other.unknownFields()
        && arpc == other.arpc
        && decline_title == other.decline_title
        && decline_subtitle == other.decline_subtitle
  }

  override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields().hashCode()
      // Null fields contribute 0, so a message with every field null and no unknown bytes hashes
      // to u*37*37*37, where u is the empty ByteString's hash; a result of 0 is not cached and is
      // recomputed on each call.
      result = result * 37 + (arpc?.hashCode() ?: 0)
      result = result * 37 + (decline_title?.hashCode() ?: 0)
      result = result * 37 + (decline_subtitle?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // Null fields are left out, so a message with nothing set prints as EmvPaymentFailureResult{}.
    if (arpc != null) result += """arpc=$arpc"""
    if (decline_title != null) result += """decline_title=$decline_title"""
    if (decline_subtitle != null) result += """decline_subtitle=$decline_subtitle"""
    return result.joinToString(prefix = "EmvPaymentFailureResult{", separator = ", ", postfix =
        "}")
  }

  fun copy(
    arpc: ByteString? = this.arpc,
    decline_title: String? = this.decline_title,
    decline_subtitle: String? = this.decline_subtitle,
    unknownFields: ByteString = this.unknownFields()
  ): EmvPaymentFailureResult = EmvPaymentFailureResult(arpc, decline_title, decline_subtitle,
      unknownFields)

  class Builder : Message.Builder<EmvPaymentFailureResult, Builder>() {
    @JvmField
    var arpc: ByteString? = null

    @JvmField
    var decline_title: String? = null

    @JvmField
    var decline_subtitle: String? = null

    
    fun arpc(arpc: ByteString?): Builder = apply {
      this.arpc = arpc
    }

    
    fun decline_title(decline_title: String?): Builder = apply {
      this.decline_title = decline_title
    }

    
    fun decline_subtitle(decline_subtitle: String?): Builder = apply {
      this.decline_subtitle = decline_subtitle
    }

    // Never throws, since no field is required; any field left unset stays null in the built
    // message.
    public override fun build(): EmvPaymentFailureResult {
      return EmvPaymentFailureResult(
        arpc = arpc,
        decline_title = decline_title,
        decline_subtitle = decline_subtitle,
        unknownFields = buildUnknownFields()
      )
    }
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<EmvPaymentFailureResult> = object : ProtoAdapter<EmvPaymentFailureResult>(
      FieldEncoding.LENGTH_DELIMITED, 
      EmvPaymentFailureResult::class
    ) {
      override fun encodedSize(value: EmvPaymentFailureResult): Int {
        var size = value.unknownFields().size
        // A null field adds 0 here and writes nothing in encode, while a non-null decline_title
        // "abc" adds 1 key byte, 1 length byte and 3 data bytes, 5 in all; this must match encode.
        size += ProtoAdapter.BYTES.encodedSizeWithTag(1, value.arpc)
        size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.decline_title)
        size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.decline_subtitle)
        return size
      }

      override fun encode(writer: ProtoWriter, value: EmvPaymentFailureResult) {
        ProtoAdapter.BYTES.encodeWithTag(writer, 1, value.arpc)
        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.decline_title)
        ProtoAdapter.STRING.encodeWithTag(writer, 3, value.decline_subtitle)
        writer.writeBytes(value.unknownFields())
      }

      override fun decode(reader: ProtoReader): EmvPaymentFailureResult {
        var arpc: ByteString? = null
        var decline_title: String? = null
        var decline_subtitle: String? = null
        // A repeated tag overwrites the earlier value, and tags other than 1 to 3 are kept in
        // unknownFields rather than dropped.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> arpc = ProtoAdapter.BYTES.decode(reader)
            2 -> decline_title = ProtoAdapter.STRING.decode(reader)
            3 -> decline_subtitle = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return EmvPaymentFailureResult(
          arpc = arpc,
          decline_title = decline_title,
          decline_subtitle = decline_subtitle,
          unknownFields = unknownFields
        )
      }

      // Only the unknown fields are cleared; arpc and both decline strings are returned unchanged.
      override fun redact(value: EmvPaymentFailureResult): EmvPaymentFailureResult = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    @JvmField
    val CREATOR: Parcelable.Creator<EmvPaymentFailureResult> = AndroidMessage
        .newCreator(ADAPTER)
  }
}
