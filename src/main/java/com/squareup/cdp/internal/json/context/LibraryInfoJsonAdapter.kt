/*
 * Reads and writes LibraryInfo as a JSON object with required name and version strings, both
 * through one string adapter. fromJson fills local slots by option index and builds the object
 * only after endObject. toJson always writes name, then version.
 */
package com.squareup.cdp.internal.json.context

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LibraryInfoJsonAdapter(moshi: Moshi) : JsonAdapter<LibraryInfo>() {
  /**
   * Index 0 is name and 1 is version, matching the when branches in fromJson.
   */
  private val options = JsonReader.Options.of("name", "version")
  private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "name")

  override fun toString(): String {
    // 33 is 21 prefix characters, 11 for LibraryInfo and 1 for the parenthesis.
    return StringBuilder(33)
        .append("GeneratedJsonAdapter(")
        .append("LibraryInfo")
        .append(')')
        .toString()
  }

  override fun fromJson(reader: JsonReader): LibraryInfo {
    var name: String? = null
    var version: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null throws at once; a duplicate key keeps its last value.
        0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        1 -> version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
            "version", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return LibraryInfo(
        name = name ?: throw Util.missingProperty("name", "name", reader),
        version = version ?: throw Util.missingProperty("version", "version", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: LibraryInfo?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("version")
    stringAdapter.toJson(writer, value.version)
    writer.endObject()
  }
}
