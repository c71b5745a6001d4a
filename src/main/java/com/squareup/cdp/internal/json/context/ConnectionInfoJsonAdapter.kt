/*
 * Converts ConnectionInfo to and from a JSON object with Moshi, passing all three nullable string
 * fields through one shared string adapter. fromJson matches each key against a fixed name table,
 * so a missing key leaves its field null. toJson hands all three fields to the adapter in a fixed
 * order.
 */
package com.squareup.cdp.internal.json.context

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class ConnectionInfoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ConnectionInfo>() {
  /**
   * Index order must match the branches in fromJson: 0 is networkGeneration, 1 is networkOperator
   * and 2 is networkType.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("networkGeneration",
      "networkOperator", "networkType")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "networkGeneration")

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("ConnectionInfo").append(')')
  }

  override fun fromJson(reader: JsonReader): ConnectionInfo {
    var networkGeneration: String? = null
    var networkOperator: String? = null
    var networkType: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value. For {"x":1,"networkType":"wifi"}, x gives -1
      // and is skipped, and only networkType is set.
      when (reader.selectName(options)) {
        0 -> networkGeneration = nullableStringAdapter.fromJson(reader)
        1 -> networkOperator = nullableStringAdapter.fromJson(reader)
        2 -> networkType = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ConnectionInfo(
        networkGeneration = networkGeneration,
        networkOperator = networkOperator,
        networkType = networkType
    )
  }

  override fun toJson(writer: JsonWriter, value: ConnectionInfo?) {
    // A null value throws instead of writing JSON null.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable " + "values.")
    }
    writer.beginObject()
    writer.name("networkGeneration")
    nullableStringAdapter.toJson(writer, value.networkGeneration)
    writer.name("networkOperator")
    nullableStringAdapter.toJson(writer, value.networkOperator)
    writer.name("networkType")
    nullableStringAdapter.toJson(writer, value.networkType)
    writer.endObject()
  }
}
