/*
 * A protobuf message that holds an ordered list of EmvApplication entries under tag 1, along with
 * any unknown fields. ADAPTER decodes by appending one element for each tag-1 record it meets, and
 * encodes the list before writing the unknown bytes. The Builder and copy create new instances
 * carrying the same list. hashCode caches its result in the inherited hashCode field. CREATOR lets
 * the message be parceled on Android through ADAPTER.
 */
package com.squareup.comms.protos.buyer

import android.os.Parcelable
import java.io.IOException
import shadow.com.squareup.wire.AndroidMessage
import shadow.com.squareup.wire.FieldEncoding
import shadow.com.squareup.wire.Message
import shadow.com.squareup.wire.ProtoAdapter
import shadow.com.squareup.wire.ProtoReader
import shadow.com.squareup.wire.ProtoWriter
import shadow.com.squareup.wire.WireField
import shadow.com.squareup.wire.internal.checkElementsNotNull
import shadow.com.squareup.wire.internal.redactElements
import shadow.okio.ByteString

/**
 * The applications list defaults to empty, and an empty list contributes no bytes when encoded.
 */
class BranEmvEventOnListApplications(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.comms.protos.buyer.EmvApplication#ADAPTER",
    label = WireField.Label.REPEATED,
  )
  @JvmField
  val applications: List<EmvApplication> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY
) : AndroidMessage<BranEmvEventOnListApplications, BranEmvEventOnListApplications.Builder>(ADAPTER, unknownFields) {

  override fun newBuilder(): Builder {
    val builder = Builder()
    builder.applications = applications
    builder.addUnknownFields(unknownFields)
    return builder
  }

  /**
   * Compares unknownFields first and then applications, where list equality depends on element
   * order and on EmvApplication equality.
   */
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is BranEmvEventOnListApplications) return false
    return unknownFields == other.unknownFields
      && applications == other.applications
  }

  /**
   * The inherited cache field holds 0 until the hash is computed. If a hash happens to work out to
   * 0, it is recomputed on every call.
   */
  override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // Combines the two parts as unknownHash*37 + listHash; for example, hashes of 2 and 5 give
      // 79.
      result = result * 37 + applications.hashCode()
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // An empty list is omitted, so a default message prints as BranEmvEventOnListApplications{}.
    if (applications.isNotEmpty()) result += """applications=$applications"""
    return result.joinToString(prefix = "BranEmvEventOnListApplications{", postfix = "}")
  }

  fun copy(
    applications: List<EmvApplication> = this.applications,
    unknownFields: ByteString = this.unknownFields
  ) = BranEmvEventOnListApplications(applications, unknownFields)

  class Builder : Message.Builder<BranEmvEventOnListApplications, Builder>() {
    // Assigning this field directly skips the null-element check that the applications() setter
    // performs.
    @JvmField
    var applications: List<EmvApplication> = emptyList()

    fun applications(applications: List<EmvApplication>) = apply {
      // Rejects a list that contains null elements before storing it, so build() never receives
      // one through this setter.
      checkElementsNotNull(applications)
      this.applications = applications
    }

    override fun build(): BranEmvEventOnListApplications =
        BranEmvEventOnListApplications(applications, buildUnknownFields())
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<BranEmvEventOnListApplications> = object :
        ProtoAdapter<BranEmvEventOnListApplications>(
      FieldEncoding.LENGTH_DELIMITED,
      BranEmvEventOnListApplications::class
    ) {
      override fun encodedSize(value: BranEmvEventOnListApplications): Int {
        var size = value.unknownFields.size
        // Every element is sized with its own tag and length prefix, so an empty list adds 0.
        size += EmvApplication.ADAPTER.asRepeated().encodedSizeWithTag(1, value.applications)
        return size
      }

      @Throws(IOException::class)
      override fun encode(writer: ProtoWriter, value: BranEmvEventOnListApplications) {
        // Known fields are written before the unknown bytes, so a re-encoded message may order its
        // fields differently from the input it was decoded from.
        EmvApplication.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.applications)
        writer.writeBytes(value.unknownFields)
      }

      @Throws(IOException::class)
      override fun decode(reader: ProtoReader): BranEmvEventOnListApplications {
        val applications = mutableListOf<EmvApplication>()
        val token = reader.beginMessage()
        while (true) {
          val tag = reader.nextTag()
          if (tag == -1) break
          when (tag) {
            // Each tag-1 record decodes a single element, so N records produce a list of N in
            // arrival order.
            1 -> applications.add(EmvApplication.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        val unknownFields = reader.endMessageAndGetUnknownFields(token)
        return BranEmvEventOnListApplications(
            applications = applications,
        unknownFields = unknownFields
        )
      }

      // Redacts each element through EmvApplication.ADAPTER and drops the unknown bytes, while
      // keeping the number and order of list entries.
      override fun redact(value: BranEmvEventOnListApplications): BranEmvEventOnListApplications = value.copy(
        applications = value.applications.redactElements(EmvApplication.ADAPTER),
      unknownFields = ByteString.EMPTY
      )
    }

    @JvmField
    val CREATOR: Parcelable.Creator<BranEmvEventOnListApplications> = AndroidMessage.newCreator(ADAPTER)
  }
}
