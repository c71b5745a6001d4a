/*
 * Maps OsInfo to and from a JSON object holding buildId, name and version strings. fromJson reads
 * the keys in any order into three nullable locals, skipping unknown keys. It builds OsInfo only
 * after endObject, so each key must appear with a non-null value. toJson writes the three keys in
 * declaration order through the same string adapter, and a null OsInfo is rejected.
 */
package com.squareup.cdp.internal.json.context

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("UNUSED_ANONYMOUS_PARAMETER")
public class OsInfoJsonAdapter(moshi: Moshi) : JsonAdapter<OsInfo>() {
    /**
     * selectName returns 0, 1 and 2 for buildId, name and version in this order, so adding a key
     * also needs a matching when branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
      "buildId",
      "name",
      "version",
    )
    private val nullableStringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "buildId")

    public override fun fromJson(reader: JsonReader): OsInfo {
        var buildId: String? = null
        var name: String? = null
        var version: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // For {"name":"Android","extra":1}, extra is skipped and then buildId is reported
            // missing, because it is the first check in the constructor call.
            when (reader.selectName(options)) {
                0 ->
                        buildId = nullableStringAdapter.fromJson(reader)
                          ?: throw Util.unexpectedNull("buildId", "buildId", reader)
                1 ->
                        name = nullableStringAdapter.fromJson(reader)
                          ?: throw Util.unexpectedNull("name", "name", reader)
                2 ->
                        version = nullableStringAdapter.fromJson(reader)
                          ?: throw Util.unexpectedNull("version", "version", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return OsInfo(
            buildId = buildId ?: throw Util.missingProperty("buildId", "buildId", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader),
            version = version ?: throw Util.missingProperty("version", "version", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value: OsInfo?) {
        // Rejects null instead of writing JSON null; nullSafe() handles null before this adapter
        // is reached.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("buildId")
        nullableStringAdapter.toJson(writer, value.buildId)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)
        writer.name("version")
        nullableStringAdapter.toJson(writer, value.version)
        writer.endObject()
    }

    /**
     * 28 = 21 for the prefix + 6 for OsInfo + 1 for the parenthesis.
     */
    public override fun toString(): String = buildString(28) {
            append("GeneratedJsonAdapter(").append("OsInfo").append(')') }
}
