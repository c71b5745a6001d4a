/*
 * Wire protobuf message with three fields: repeated int32 values, repeated language preference
 * strings and an optional application id. Instances are immutable. The Builder assembles them
 * field by field, and newBuilder and copy derive changed instances. ADAPTER converts instances to
 * and from tagged bytes and keeps tags it does not recognize in unknownFields, so those tags
 * survive a decode and re-encode. CREATOR passes instances through Android parcels by way of the
 * same adapter.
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
import shadow.com.squareup.wire.internal.checkElementsNotNull
import shadow.okio.ByteString

class BranEmvEventOnAccountSelectionRequired(
  @field:WireField(
      tag = 1,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#INT32",
      label = WireField.Label.REPEATED)
  @JvmField
  val account_types_swig_values: List<Int> = emptyList(),
  @field:WireField(
      tag = 2,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REPEATED)
  @JvmField
  val language_prefs: List<String> = emptyList(),
  @field:WireField(
      tag = 3,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#STRING")
  @JvmField
  val application_id: String? = null,
  unknownFields: ByteString = ByteString.EMPTY
) : AndroidMessage<BranEmvEventOnAccountSelectionRequired, BranEmvEventOnAccountSelectionRequired.Builder>(ADAPTER,
    unknownFields) {
  override fun newBuilder(): Builder {
    val builder = Builder()
    builder.account_types_swig_values = account_types_swig_values
    builder.language_prefs = language_prefs
    builder.application_id = application_id
    builder.addUnknownFields(unknownFields())
    return builder
  }

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is BranEmvEventOnAccountSelectionRequired) return false
    // Unknown fields take part in equality, so two messages with the same known fields but
    // different unrecognized bytes are not equal.
    return unknownFields() == other.unknownFields()
        && account_types_swig_values == other.account_types_swig_values
        && language_prefs == other.language_prefs
        && application_id == other.application_id
  }

  override fun hashCode(): Int {
    // The hash is cached in the inherited hashCode field, and 0 means it has not been computed
    // yet. A message whose real hash is 0 is therefore recomputed on every call, but the result is
    // still correct.
    var result = hashCode
    if (result == 0) {
      result = unknownFields().hashCode()
      // Multiplying by 37 before adding each term makes the result depend on field order as well
      // as field values.
      result = result * 37 + account_types_swig_values.hashCode()
      result = result * 37 + language_prefs.hashCode()
      result = result * 37 + (application_id?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // Empty lists and a null id are left out of the output. A message holding only application_id
    // "A" prints as BranEmvEventOnAccountSelectionRequired{application_id=A}.
    if (account_types_swig_values.isNotEmpty()) result += """account_types_swig_values=$account_types_swig_values"""
    if (language_prefs.isNotEmpty()) result += """language_prefs=$language_prefs"""
    if (application_id != null) result += """application_id=$application_id"""
    return result.joinToString(prefix = "BranEmvEventOnAccountSelectionRequired{", separator = ", ",
        postfix = "}")
  }

  fun copy(
    account_types_swig_values: List<Int> = this.account_types_swig_values,
    language_prefs: List<String> = this.language_prefs,
    application_id: String? = this.application_id,
    unknownFields: ByteString = this.unknownFields()
  ): BranEmvEventOnAccountSelectionRequired = BranEmvEventOnAccountSelectionRequired(account_types_swig_values,
      language_prefs, application_id, unknownFields)

  class Builder : Message.Builder<BranEmvEventOnAccountSelectionRequired, Builder>() {
    @JvmField
    var account_types_swig_values: List<Int> = emptyList()

    @JvmField
    var language_prefs: List<String> = emptyList()

    @JvmField
    var application_id: String? = null

    fun account_types_swig_values(account_types_swig_values: List<Int>):
        Builder {
      // Rejects a list that contains null elements, so an encoded message never holds a null
      // entry.
      checkElementsNotNull(account_types_swig_values)
      this.account_types_swig_values = account_types_swig_values
      return this
    }

    fun language_prefs(language_prefs: List<String>): Builder {
      checkElementsNotNull(language_prefs)
      this.language_prefs = language_prefs
      return this
    }

    fun application_id(application_id: String?): Builder {
      this.application_id = application_id
      return this
    }

    // The unknown fields collected through addUnknownFields, for example those copied by
    // newBuilder, are carried into the built message.
    override fun build(): BranEmvEventOnAccountSelectionRequired =
        BranEmvEventOnAccountSelectionRequired(account_types_swig_values, language_prefs,
            application_id, buildUnknownFields())
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<BranEmvEventOnAccountSelectionRequired> = object :
        ProtoAdapter<BranEmvEventOnAccountSelectionRequired>(
        FieldEncoding.LENGTH_DELIMITED, BranEmvEventOnAccountSelectionRequired::class
    ) {
      override fun encodedSize(value: BranEmvEventOnAccountSelectionRequired): Int {
        // Starts from the unknown bytes, then adds each field with its tag. Empty lists and a null
        // id add nothing, so this total must match exactly what encode writes.
        var size = value.unknownFields().size
        size += ProtoAdapter.INT32.asRepeated().encodedSizeWithTag(1, value.account_types_swig_values)
        size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(2, value.language_prefs)
        size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.application_id)
        return size
      }

      override fun encode(writer: ProtoWriter, value: BranEmvEventOnAccountSelectionRequired) {
        // Known fields are written in tag order 1, 2, 3, and the preserved unknown bytes are
        // appended last.
        ProtoAdapter.INT32.asRepeated().encodeWithTag(writer, 1, value.account_types_swig_values)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.language_prefs)
        ProtoAdapter.STRING.encodeWithTag(writer, 3, value.application_id)
        writer.writeBytes(value.unknownFields())
      }

      override fun decode(reader: ProtoReader): BranEmvEventOnAccountSelectionRequired {
        val account_types_swig_values = mutableListOf<Int>()
        val language_prefs = mutableListOf<String>()
        var application_id: String? = null
        // forEachTag runs the block once per tag read and returns the skipped unknown fields as
        // bytes, which become the new message's unknownFields.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // Each occurrence of a repeated tag appends one value, so list order follows the order
            // of the bytes.
            1 -> account_types_swig_values.add(ProtoAdapter.INT32.decode(reader))
            2 -> language_prefs.add(ProtoAdapter.STRING.decode(reader))
            // If tag 3 appears more than once, the last value read replaces the earlier ones.
            3 -> application_id = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return BranEmvEventOnAccountSelectionRequired(account_types_swig_values, language_prefs,
            application_id, unknownFields)
      }

      // Redaction clears only the unknown bytes, and all three declared fields are kept unchanged.
      override fun redact(value: BranEmvEventOnAccountSelectionRequired): BranEmvEventOnAccountSelectionRequired = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    @JvmField
    val CREATOR: Parcelable.Creator<BranEmvEventOnAccountSelectionRequired> = AndroidMessage.newCreator(ADAPTER)
  }
}
