/*
 * Converts SessionInfo to and from a JSON object with the keys "token" and "startTimeMsec",
 * handing each value to an adapter from Moshi. fromJson accepts the keys in any order, ignores
 * unknown keys, and throws if either value is null or missing. toJson always writes both keys in a
 * fixed order.
 */
package com.squareup.cdp.internal.json.context

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class SessionInfoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SessionInfo>() {
  /**
   * Index order matches the when branches in fromJson: 0 selects token and 1 selects
   * startTimeMsec.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("token", "startTimeMsec")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "token")

  private val longAdapter: JsonAdapter<Long> =
      moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "startTimeMsec")

  override fun fromJson(reader: JsonReader): SessionInfo {
    var token: String? = null
    var startTimeMsec: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token", "token",
            reader)
        1 -> startTimeMsec = longAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("startTimeMsec", "startTimeMsec", reader)
        else -> {
          // selectName returns -1 for unknown names, and skipping both the name and the value
          // keeps the reader aligned on the next pair.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Presence is checked only after endObject, so a repeated key keeps its last value.
    return SessionInfo(
        token = token ?: throw Util.missingProperty("token", "token", reader),
        startTimeMsec = startTimeMsec ?: throw Util.missingProperty("startTimeMsec",
            "startTimeMsec", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: SessionInfo?) {
    // Null is rejected rather than written, so a nullable caller must use nullSafe.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("token")
    stringAdapter.toJson(writer, value.token)
    writer.name("startTimeMsec")
    longAdapter.toJson(writer, value.startTimeMsec)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(SessionInfo)"
}
