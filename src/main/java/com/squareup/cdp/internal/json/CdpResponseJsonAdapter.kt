/*
 * Reads and writes CdpResponse as a JSON object with one required "message" string, and ignores
 * any other keys when reading.
 */
package com.squareup.cdp.internal.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CdpResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CdpResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("message")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  /**
   * The capacity of 33 is exactly 21 + 11 + 1 characters of the result.
   */
  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("CdpResponse").append(')')
  }

  /**
   * Fails with unexpectedNull when message is JSON null and with missingProperty when it is
   * absent; e.g. {"message":"ok","code":1} yields CdpResponse(message = "ok").
   */
  override fun fromJson(reader: JsonReader): CdpResponse {
    var _message: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
      -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Each unknown key is skipped together with its whole value.
          reader.skipValue()
        }
      0 -> _message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
            "message", reader)
      }
    }
    reader.endObject()
    return CdpResponse(
        message = _message ?: throw Util.missingProperty("message", "message", reader)
    )
  }

  override fun toJson(writer: JsonWriter, `value`: CdpResponse?) {
    // Null values need a nullSafe() wrapper.
    if (`value` == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("message")
    stringAdapter.toJson(writer, `value`.message)
    writer.endObject()
  }
}
