/*
 * Converts CdpMessageJson to and from a JSON object with Moshi. Each field gets a delegate adapter
 * that is built once in the constructor. fromJson matches keys by index against a fixed name
 * table, fills local variables, then builds the value, throwing when a required key is absent or
 * null. toJson writes every field in the same order as the table. The two timestamp fields use
 * adapters qualified with @CdpTimestamp, so they appear in JSON as text while the model holds Long
 * values.
 */
package com.squareup.cdp.internal.json

import com.squareup.cdp.internal.json.context.CdpContext
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class CdpMessageJsonJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CdpMessageJson>() {
  /**
   * Each name's position here is its branch number in fromJson's when, e.g. "context" is 11, so
   * adding or moving a name means renumbering those branches to match.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("apiMethod",
      "entityType",
      "entityId",
      "eventName",
      "groupId",
      "anonymousId",
      "integrations",
      "messageId",
      "originalTimestamp",
      "timestamp",
      "apiKey",
      "context",
      "properties",
      "traits")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "apiMethod")

  /**
   * This is the same String lookup as stringAdapter; the nullable type only marks that a JSON null
   * is accepted here instead of rejected.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "entityId")

  /**
   * Boolean::class.javaObjectType gives java.lang.Boolean, because generic type arguments must be
   * boxed.
   */
  private val mapOfStringBooleanAdapter: JsonAdapter<Map<String, Boolean>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Boolean::class.javaObjectType),
      emptySet(), "integrations")

  @CdpTimestamp
  private val longAtCdpTimestampAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      Types.getFieldJsonQualifierAnnotations(javaClass, "longAtCdpTimestampAdapter"),
      "originalTimestamp")

  /**
   * The Long is boxed here so that a null timestamp can be returned as null.
   */
  @CdpTimestamp
  private val nullableLongAtCdpTimestampAdapter: JsonAdapter<Long?> =
      moshi.adapter(Long::class.javaObjectType,
      Types.getFieldJsonQualifierAnnotations(javaClass, "nullableLongAtCdpTimestampAdapter"),
      "timestamp")

  private val cdpContextAdapter: JsonAdapter<CdpContext> =
      moshi.adapter(CdpContext::class.java, emptySet(), "context")

  /**
   * Values decode into Moshi's generic types (maps, lists, strings, doubles, booleans, null); both
   * properties and traits use this adapter.
   */
  private val nullableMapOfStringNullableAnyAdapter: JsonAdapter<Map<String, Any?>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
      emptySet(), "properties")

  /**
   * The capacity of 36 is exactly 21 + 14 + 1 characters of the result.
   */
  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("CdpMessageJson").append(')')
  }

  @Suppress("UNCHECKED_CAST")
  override fun fromJson(reader: JsonReader): CdpMessageJson {
    var apiMethod: String? = null
    var entityType: String? = null
    var entityId: String? = null
    var eventName: String? = null
    var groupId: String? = null
    var anonymousId: String? = null
    var integrations: Map<String, Boolean>? = null
    var messageId: String? = null
    var originalTimestamp: Long? = null
    var timestamp: Long? = null
    var apiKey: String? = null
    var context: CdpContext? = null
    var properties: Map<String, Any?>? = null
    var traits: Map<String, Any?>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the index of the matched name in options, or -1.
      when (reader.selectName(options)) {
      -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue drops the whole value, nested objects included, so unknown keys are ignored
          // rather than rejected.
          reader.skipValue()
        }
      // An explicit JSON null for a required key fails at once with unexpectedNull, while a
      // missing key is only caught after endObject.
      0 -> apiMethod = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("apiMethod",
            "apiMethod", reader)
      1 -> entityType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("entityType",
            "entityType", reader)
      // Optional keys stay null both when they are absent and when they are given as null.
      2 -> entityId = nullableStringAdapter.fromJson(reader)
      3 -> eventName = nullableStringAdapter.fromJson(reader)
      4 -> groupId = nullableStringAdapter.fromJson(reader)
      5 -> anonymousId = nullableStringAdapter.fromJson(reader)
      6 -> integrations = mapOfStringBooleanAdapter.fromJson(reader)
          ?: throw Util.unexpectedNull("integrations", "integrations", reader)
      7 -> messageId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("messageId",
            "messageId", reader)
      8 -> originalTimestamp = longAtCdpTimestampAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("originalTimestamp", "originalTimestamp", reader)
      9 -> timestamp = nullableLongAtCdpTimestampAdapter.fromJson(reader)
      10 -> apiKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("apiKey", "apiKey",
            reader)
      11 -> context = cdpContextAdapter.fromJson(reader) ?: throw Util.unexpectedNull("context",
            "context", reader)
      12 -> properties = nullableMapOfStringNullableAnyAdapter.fromJson(reader)
      13 -> traits = nullableMapOfStringNullableAnyAdapter.fromJson(reader)
      }
    }
    reader.endObject()
    // Any required key still null here was never seen, so missingProperty is thrown; e.g. a body
    // without "apiKey" fails here even if everything else is valid.
    return CdpMessageJson(
        apiMethod = apiMethod ?: throw Util.missingProperty("apiMethod", "apiMethod", reader),
        entityType = entityType ?: throw Util.missingProperty("entityType", "entityType", reader),
        entityId = entityId,
        eventName = eventName,
        groupId = groupId,
        anonymousId = anonymousId,
        integrations = integrations ?: throw Util.missingProperty("integrations", "integrations",
            reader),
        messageId = messageId ?: throw Util.missingProperty("messageId", "messageId", reader),
        originalTimestamp = originalTimestamp ?: throw Util.missingProperty("originalTimestamp",
            "originalTimestamp", reader),
        timestamp = timestamp,
        apiKey = apiKey ?: throw Util.missingProperty("apiKey", "apiKey", reader),
        context = context ?: throw Util.missingProperty("context", "context", reader),
        properties = properties as Map<String, Any>?,
        traits = traits as Map<String, Any>?
    )
  }

  override fun toJson(writer: JsonWriter, `value`: CdpMessageJson?) {
    // Null has to be handled by a nullSafe() wrapper, because this adapter writes only non-null
    // objects.
    if (`value` == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("apiMethod")
    stringAdapter.toJson(writer, `value`.apiMethod)
    writer.name("entityType")
    stringAdapter.toJson(writer, `value`.entityType)
    // Nullable fields are still named; for a null value Moshi writes null only when the writer
    // serializes nulls, otherwise it drops the name.
    writer.name("entityId")
    nullableStringAdapter.toJson(writer, `value`.entityId)
    writer.name("eventName")
    nullableStringAdapter.toJson(writer, `value`.eventName)
    writer.name("groupId")
    nullableStringAdapter.toJson(writer, `value`.groupId)
    writer.name("anonymousId")
    nullableStringAdapter.toJson(writer, `value`.anonymousId)
    writer.name("integrations")
    mapOfStringBooleanAdapter.toJson(writer, `value`.integrations)
    writer.name("messageId")
    stringAdapter.toJson(writer, `value`.messageId)
    writer.name("originalTimestamp")
    longAtCdpTimestampAdapter.toJson(writer, `value`.originalTimestamp)
    writer.name("timestamp")
    nullableLongAtCdpTimestampAdapter.toJson(writer, `value`.timestamp)
    writer.name("apiKey")
    stringAdapter.toJson(writer, `value`.apiKey)
    writer.name("context")
    cdpContextAdapter.toJson(writer, `value`.context)
    writer.name("properties")
    nullableMapOfStringNullableAnyAdapter.toJson(writer, `value`.properties)
    writer.name("traits")
    nullableMapOfStringNullableAnyAdapter.toJson(writer, `value`.traits)
    writer.endObject()
  }
}
