/*
 * Reads and writes LocationInfo as a JSON object with numeric latitude and longitude. fromJson
 * gathers both floats into nullable locals and skips any other key. It then builds LocationInfo
 * once the object ends, and fails if either value was absent or null. toJson writes latitude then
 * longitude, and throws for a null LocationInfo unless the adapter is wrapped with nullSafe().
 */
package com.squareup.cdp.internal.json.context

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("UNUSED_ANONYMOUS_PARAMETER")
public class LocationInfoJsonAdapter(moshi: Moshi) : JsonAdapter<LocationInfo>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
      "latitude",
      "longitude",
    )
    /**
     * One Float adapter from the Moshi instance decodes and encodes both keys.
     */
    private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.java,
            emptySet(), "latitude")

    public override fun fromJson(reader: JsonReader): LocationInfo {
        var latitude: Float? = null
        var longitude: Float? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 ->
                        latitude = floatAdapter.fromJson(reader)
                          ?: throw Util.unexpectedNull("latitude", "latitude", reader)
                1 ->
                        longitude = floatAdapter.fromJson(reader)
                          ?: throw Util.unexpectedNull("longitude", "longitude", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return LocationInfo(
            latitude = latitude ?: throw Util.missingProperty("latitude", "latitude", reader),
            longitude = longitude ?: throw Util.missingProperty("longitude", "longitude", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value: LocationInfo?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("latitude")
        floatAdapter.toJson(writer, value.latitude)
        writer.name("longitude")
        floatAdapter.toJson(writer, value.longitude)
        writer.endObject()
    }

    /**
     * 34 = 21 for the prefix + 12 for LocationInfo + 1 for the parenthesis.
     */
    public override fun toString(): String = buildString(34) {
            append("GeneratedJsonAdapter(").append("LocationInfo").append(')') }
}
