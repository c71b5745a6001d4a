/*
 * Defines a protobuf message that carries a required amount and a required cash_app_qr_state, with
 * value semantics, a builder and a Wire adapter for the wire format. A message can be made three
 * ways: directly, through Builder.build, or by ADAPTER.decode. The last two refuse to finish
 * unless both fields are present. Tags that decoding does not recognise are kept and written back
 * after the known fields, so a round trip keeps data this class does not model. CREATOR reuses
 * ADAPTER, so Android parceling goes through the same encoding.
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
import shadow.com.squareup.wire.internal.missingRequiredFields
import shadow.okio.ByteString

class DisplayPushPaymentPrompt(
  @field:WireField(
    tag = 1,
    adapter = "shadow.com.squareup.wire.ProtoAdapter#INT64",
    label = WireField.Label.REQUIRED
  )
  @JvmField
  
  val amount: Long,
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.comms.protos.seller.DisplayCashAppQrState#ADAPTER",
    label = WireField.Label.REQUIRED
  )
  @JvmField
  
  val cash_app_qr_state: DisplayCashAppQrState,
  unknownFields: ByteString = ByteString.EMPTY
) : AndroidMessage<DisplayPushPaymentPrompt, DisplayPushPaymentPrompt.Builder>(ADAPTER, unknownFields) {
  /**
   * Copies both fields and the retained unknown bytes, so building again without changes yields an
   * equal message.
   */
  override fun newBuilder(): Builder {
    val builder = Builder()
    builder.amount = amount
    builder.cash_app_qr_state = cash_app_qr_state
    builder.addUnknownFields(unknownFields())
    return builder
  }

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is DisplayPushPaymentPrompt) return false
    // Unknown fields take part in equality, so two messages with the same amount and state but
    // different unknown bytes are not equal.
    return unknownFields() == other.unknownFields()
        && amount == other.amount
        && cash_app_qr_state == other.cash_app_qr_state
  }

  override fun hashCode(): Int {
    // hashCode is a cached field where 0 means not yet computed, so a message whose real hash
    // comes out as 0 is recomputed on every call.
    var result = hashCode
    if (result == 0) {
      result = unknownFields().hashCode()
      // Folds each field in with the usual multiply-by-37 step; for example, with unknown-field
      // hash u and amount 5, the running value becomes u*37 + 5 before the state's hash is folded
      // in the same way.
      result = result * 37 + amount.hashCode()
      result = result * 37 + cash_app_qr_state.hashCode()
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """amount=$amount"""
    result += """cash_app_qr_state=$cash_app_qr_state"""
    return result.joinToString(prefix = "DisplayPushPaymentPrompt{", separator = ", ", postfix = "}")
  }

  fun copy(
    amount: Long = this.amount,
    cash_app_qr_state: DisplayCashAppQrState = this.cash_app_qr_state,
    unknownFields: ByteString = this.unknownFields()
  ): DisplayPushPaymentPrompt = DisplayPushPaymentPrompt(amount, cash_app_qr_state, unknownFields)

  class Builder : Message.Builder<DisplayPushPaymentPrompt, Builder>() {
    @JvmField
    var amount: Long? = null

    @JvmField
    var cash_app_qr_state: DisplayCashAppQrState? = null

    
    fun amount(amount: Long): Builder = apply {
      this.amount = amount
    }

    
    fun cash_app_qr_state(cash_app_qr_state: DisplayCashAppQrState): Builder = apply {
      this.cash_app_qr_state = cash_app_qr_state
    }

    // Throws through missingRequiredFields if either field was never set, so a partly filled
    // builder cannot produce a message.
    public override fun build(): DisplayPushPaymentPrompt {
      return DisplayPushPaymentPrompt(
        amount = amount ?: throw missingRequiredFields(amount, "amount"),
        cash_app_qr_state = cash_app_qr_state ?: throw
            missingRequiredFields(cash_app_qr_state, "cash_app_qr_state"),
        unknownFields = buildUnknownFields()
      )
    }
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<DisplayPushPaymentPrompt> = object : ProtoAdapter<DisplayPushPaymentPrompt>(
      FieldEncoding.LENGTH_DELIMITED, 
      DisplayPushPaymentPrompt::class
    ) {
      override fun encodedSize(value: DisplayPushPaymentPrompt): Int {
        var size = value.unknownFields().size
        // Tag 1 costs one key byte plus the varint of amount, so 300 gives 1 + 2 = 3 bytes, while
        // any negative amount takes 10 varint bytes; this sum must stay in step with what encode
        // writes.
        size += ProtoAdapter.INT64.encodedSizeWithTag(1, value.amount)
        size += DisplayCashAppQrState.ADAPTER.encodedSizeWithTag(2, value.cash_app_qr_state)
        return size
      }

      override fun encode(writer: ProtoWriter, value: DisplayPushPaymentPrompt) {
        ProtoAdapter.INT64.encodeWithTag(writer, 1, value.amount)
        DisplayCashAppQrState.ADAPTER.encodeWithTag(writer, 2, value.cash_app_qr_state)
        writer.writeBytes(value.unknownFields())
      }

      override fun decode(reader: ProtoReader): DisplayPushPaymentPrompt {
        var amount: Long? = null
        var cash_app_qr_state: DisplayCashAppQrState? = null
        // When a tag appears more than once, the later value overwrites the earlier one, and tags
        // other than 1 and 2 are captured into unknownFields instead of being dropped.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> amount = ProtoAdapter.INT64.decode(reader)
            2 -> cash_app_qr_state = DisplayCashAppQrState.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return DisplayPushPaymentPrompt(
          amount = amount ?: throw missingRequiredFields(amount, "amount"),
          cash_app_qr_state = cash_app_qr_state ?: throw
              missingRequiredFields(cash_app_qr_state, "cash_app_qr_state"),
          unknownFields = unknownFields
        )
      }

      // Keeps amount as it is, passes the state through its own adapter's redact, and drops all
      // unknown fields.
      override fun redact(value: DisplayPushPaymentPrompt): DisplayPushPaymentPrompt = value.copy(
        cash_app_qr_state = DisplayCashAppQrState.ADAPTER.redact(value.cash_app_qr_state),
        unknownFields = ByteString.EMPTY
      )
    }

    @JvmField
    val CREATOR: Parcelable.Creator<DisplayPushPaymentPrompt> = AndroidMessage
        .newCreator(ADAPTER)
  }
}
