/*
 * Converts CdpContext to and from a JSON object with eleven keys. Reading walks the object once,
 * matches each key by its position in options and hands the value to a delegate adapter built once
 * in the constructor; unmatched keys are skipped. traceId and appName must be present and
 * non-null, while the other nine properties stay null when absent or null. Writing emits every key
 * in a fixed order.
 */
package com.squareup.cdp.internal.json.context

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class CdpContextJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CdpContext>() {
  /**
   * selectName returns the position in this list, so the branch indices 0 to 10 in fromJson must
   * follow this exact order, and inserting a name shifts every later branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("traceId", "appName", "library",
      "connection", "location", "device", "locale", "os", "session", "traits", "subject")

  /**
   * traceId and appName share this adapter because both are non-null strings.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "traceId")

  private val nullableLibraryInfoAdapter: JsonAdapter<LibraryInfo?> =
      moshi.adapter(LibraryInfo::class.java, emptySet(), "library")

  private val nullableConnectionInfoAdapter: JsonAdapter<ConnectionInfo?> =
      moshi.adapter(ConnectionInfo::class.java, emptySet(), "connection")

  private val nullableLocationInfoAdapter: JsonAdapter<LocationInfo?> =
      moshi.adapter(LocationInfo::class.java, emptySet(), "location")

  private val nullableDeviceInfoAdapter: JsonAdapter<DeviceInfo?> =
      moshi.adapter(DeviceInfo::class.java, emptySet(), "device")

  private val nullableLocaleInfoAdapter: JsonAdapter<LocaleInfo?> =
      moshi.adapter(LocaleInfo::class.java, emptySet(), "locale")

  private val nullableOsInfoAdapter: JsonAdapter<OsInfo?> =
      moshi.adapter(OsInfo::class.java, emptySet(), "os")

  private val nullableSessionInfoAdapter: JsonAdapter<SessionInfo?> =
      moshi.adapter(SessionInfo::class.java, emptySet(), "session")

  /**
   * traits and subject share one instance because they have the same type. Moshi reads the Any
   * values with its standard object adapter, so JSON numbers arrive as Double.
   */
  private val nullableMapOfStringNullableAnyAdapter: JsonAdapter<Map<String, Any?>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
      emptySet(), "traits")

  /**
   * Capacity 32 is the exact length: 21 characters of prefix, 10 of CdpContext and the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("CdpContext").append(')')
  }

  override fun fromJson(reader: JsonReader): CdpContext {
    // Every slot starts as null, so a key missing from the input leaves its property null.
    var traceId: String? = null
    var appName: String? = null
    var library: LibraryInfo? = null
    var connection: ConnectionInfo? = null
    var location: LocationInfo? = null
    var device: DeviceInfo? = null
    var locale: LocaleInfo? = null
    var os: OsInfo? = null
    var session: SessionInfo? = null
    var traits: Map<String, Any?>? = null
    var subject: Map<String, Any?>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null fails here at once instead of at the missing-property check.
          traceId = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("traceId", "traceId", reader)
        }
        1 -> {
          appName = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("appName", "appName", reader)
        }
        2 -> {
          // Nested objects accept explicit null, and a repeated key overwrites the earlier value.
          library = nullableLibraryInfoAdapter.fromJson(reader)
        }
        3 -> {
          connection = nullableConnectionInfoAdapter.fromJson(reader)
        }
        4 -> {
          location = nullableLocationInfoAdapter.fromJson(reader)
        }
        5 -> {
          device = nullableDeviceInfoAdapter.fromJson(reader)
        }
        6 -> {
          locale = nullableLocaleInfoAdapter.fromJson(reader)
        }
        7 -> {
          os = nullableOsInfoAdapter.fromJson(reader)
        }
        8 -> {
          session = nullableSessionInfoAdapter.fromJson(reader)
        }
        9 -> {
          traits = nullableMapOfStringNullableAnyAdapter.fromJson(reader)
        }
        10 -> {
          subject = nullableMapOfStringNullableAnyAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both calls are needed: skipName consumes the key and skipValue the whole value,
          // however deeply nested.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Required fields are checked only after endObject, so the object is fully read before the
    // error, and traceId is checked first.
    return CdpContext(
        traceId = traceId ?: throw Util.missingProperty("traceId", "traceId", reader),
        appName = appName ?: throw Util.missingProperty("appName", "appName", reader),
        library = library,
        connection = connection,
        location = location,
        device = device,
        locale = locale,
        os = os,
        session = session,
        traits = traits,
        subject = subject
    )
  }

  override fun toJson(writer: JsonWriter, value: CdpContext?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // All eleven names are written in options order, nulls included; whether a null shows in the
    // output depends on the delegate adapter and the writer's settings.
    writer.name("traceId")
    stringAdapter.toJson(writer, value.traceId)
    writer.name("appName")
    stringAdapter.toJson(writer, value.appName)
    writer.name("library")
    nullableLibraryInfoAdapter.toJson(writer, value.library)
    writer.name("connection")
    nullableConnectionInfoAdapter.toJson(writer, value.connection)
    writer.name("location")
    nullableLocationInfoAdapter.toJson(writer, value.location)
    writer.name("device")
    nullableDeviceInfoAdapter.toJson(writer, value.device)
    writer.name("locale")
    nullableLocaleInfoAdapter.toJson(writer, value.locale)
    writer.name("os")
    nullableOsInfoAdapter.toJson(writer, value.os)
    writer.name("session")
    nullableSessionInfoAdapter.toJson(writer, value.session)
    writer.name("traits")
    nullableMapOfStringNullableAnyAdapter.toJson(writer, value.traits)
    writer.name("subject")
    nullableMapOfStringNullableAnyAdapter.toJson(writer, value.subject)
    writer.endObject()
  }
}
