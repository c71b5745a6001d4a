/*
 * Converts LocaleInfo to and from a JSON object with the keys countryCode and language. fromJson
 * checks each key against options, keeps each string in a local, and builds LocaleInfo only after
 * the whole object is read, so key order does not matter. toJson writes the same two keys in a
 * fixed order and rejects a null LocaleInfo.
 */
package com.squareup.cdp.internal.json.context

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("UNUSED_ANONYMOUS_PARAMETER")
public class LocaleInfoJsonAdapter(moshi: Moshi) : JsonAdapter<LocaleInfo>() {
    /**
     * The order of these names sets the indices selectName returns: 0 is countryCode and 1 is
     * language.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
      "countryCode",
      "language",
    )
    private val nullableStringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "countryCode")

    public override fun fromJson(reader: JsonReader): LocaleInfo {
        var countryCode: String? = null
        var language: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value. An explicit JSON null fails at once,
            // but an absent key fails only after endObject; for example, {"language":"en"} fails
            // on the missing countryCode.
            when (reader.selectName(options)) {
                0 ->
                        countryCode = nullableStringAdapter.fromJson(reader)
                          ?: throw Util.unexpectedNull("countryCode", "countryCode", reader)
                1 ->
                        language = nullableStringAdapter.fromJson(reader)
                          ?: throw Util.unexpectedNull("language", "language", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return LocaleInfo(
            countryCode = countryCode ?: throw Util.missingProperty("countryCode",
                    "countryCode", reader),
            language = language ?: throw Util.missingProperty("language", "language", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value: LocaleInfo?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("countryCode")
        nullableStringAdapter.toJson(writer, value.countryCode)
        writer.name("language")
        nullableStringAdapter.toJson(writer, value.language)
        writer.endObject()
    }

    /**
     * Capacity 32 is the exact length: 21 for the prefix, 10 for LocaleInfo and 1 for the
     * parenthesis.
     */
    public override fun toString(): String = buildString(32) {
            append("GeneratedJsonAdapter(").append("LocaleInfo").append(')') }
}
