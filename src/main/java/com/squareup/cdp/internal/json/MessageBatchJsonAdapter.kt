/*
 * Converts between MessageBatch and a JSON object whose one key "batch" holds an array of
 * CdpMessageJson, stored in the messages property. Reading passes the array to a list adapter
 * built once from the Moshi instance and skips any other key. A null or missing batch is rejected.
 * Writing always emits the batch key.
 */
package com.squareup.cdp.internal.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class MessageBatchJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MessageBatch>() {
  /**
   * selectName returns 0 for "batch" and -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("batch")

  private val listOfCdpMessageJsonAdapter: JsonAdapter<List<CdpMessageJson>> = moshi.adapter(Types.newParameterizedType(List::class.java, CdpMessageJson::class.java), emptySet(), "messages")

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("MessageBatch").append(')')
  }

  override fun fromJson(reader: JsonReader): MessageBatch {
    var messages: List<CdpMessageJson>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          messages = listOfCdpMessageJsonAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("messages", "batch", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This check runs only after the whole object is read, so a missing batch fails here, and a
    // repeated batch keeps the last value.
    return MessageBatch(
        messages = messages ?: throw Util.missingProperty("messages", "batch", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: MessageBatch?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("batch")
    listOfCdpMessageJsonAdapter.toJson(writer, value.messages)
    writer.endObject()
  }
}
