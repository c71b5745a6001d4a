/*
 * Converts DeviceInfo to and from JSON objects with Moshi. fromJson collects each recognized field
 * into a local slot and skips unknown names. It builds DeviceInfo only after the object closes.
 * toJson always writes all eleven names in one fixed order, whatever the input order was.
 */
package com.squareup.cdp.internal.json.context

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class DeviceInfoJsonAdapter(moshi: Moshi) : JsonAdapter<DeviceInfo>() {
  /**
   * Position in this list is the index selectName returns, so the when branches in fromJson must
   * keep the same order; inserting a name shifts every later index.
   */
  private val options = JsonReader.Options.of("advertisingId", "brand", "buildDevice", "buildProduct", "cpuAbi", "densityDpi", "manufacturer", "model", "orientation", "screenHeight", "screenWidth")
  /**
   * Only advertisingId uses the nullable adapter, so it is the one field that may be null or
   * absent and still yield a DeviceInfo.
   */
  private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "advertisingId")
  private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "brand")
  private val intAdapter = moshi.adapter<Int>(Int::class.javaPrimitiveType!!, emptySet(), "densityDpi")

  override fun toString(): String {
    // Capacity 32 matches the result exactly: 21 prefix characters, 10 for DeviceInfo, 1 for the
    // parenthesis.
    return StringBuilder(32)
        .append("GeneratedJsonAdapter(")
        .append("DeviceInfo")
        .append(')')
        .toString()
  }

  override fun fromJson(reader: JsonReader): DeviceInfo {
    // Null here means not yet seen, which is how a missing key is detected after the loop, even
    // for the Int fields.
    var advertisingId: String? = null
    var brand: String? = null
    var buildDevice: String? = null
    var buildProduct: String? = null
    var cpuAbi: String? = null
    var densityDpi: Int? = null
    var manufacturer: String? = null
    var model: String? = null
    var orientation: String? = null
    var screenHeight: Int? = null
    var screenWidth: Int? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value, so the last occurrence wins.
      when (reader.selectName(options)) {
        0 -> advertisingId = nullableStringAdapter.fromJson(reader)
        // An explicit JSON null for a required field throws unexpectedNull at once, not
        // missingProperty later.
        1 -> brand = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("brand",
            "brand", reader)
        2 -> buildDevice = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("buildDevice",
            "buildDevice", reader)
        3 -> buildProduct = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("buildProduct",
            "buildProduct", reader)
        4 -> cpuAbi = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cpuAbi",
            "cpuAbi", reader)
        5 -> densityDpi = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("densityDpi",
            "densityDpi", reader)
        6 -> manufacturer = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "manufacturer", "manufacturer", reader)
        7 -> model = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("model",
            "model", reader)
        8 -> orientation = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("orientation",
            "orientation", reader)
        9 -> screenHeight = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("screenHeight",
            "screenHeight", reader)
        10 -> screenWidth = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("screenWidth",
            "screenWidth", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both name and value must be skipped; skipping only the name would leave the reader on
          // the value, where the next selectName fails. For {"extra":[1,2]}, skipValue consumes
          // the whole array.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Every slot but advertisingId must be set by now, so an object with no screenWidth key throws
    // missingProperty on that argument.
    return DeviceInfo(
        advertisingId = advertisingId,
        brand = brand ?: throw Util.missingProperty("brand", "brand", reader),
        buildDevice = buildDevice ?: throw Util.missingProperty("buildDevice", "buildDevice", reader),
        buildProduct = buildProduct ?: throw Util.missingProperty("buildProduct", "buildProduct", reader),
        cpuAbi = cpuAbi ?: throw Util.missingProperty("cpuAbi", "cpuAbi", reader),
        densityDpi = densityDpi ?: throw Util.missingProperty("densityDpi", "densityDpi", reader),
        manufacturer = manufacturer ?: throw Util.missingProperty("manufacturer", "manufacturer", reader),
        model = model ?: throw Util.missingProperty("model", "model", reader),
        orientation = orientation ?: throw Util.missingProperty("orientation", "orientation", reader),
        screenHeight = screenHeight ?: throw Util.missingProperty("screenHeight", "screenHeight", reader),
        screenWidth = screenWidth ?: throw Util.missingProperty("screenWidth", "screenWidth", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: DeviceInfo?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("advertisingId")
    // A null advertisingId is written as a JSON null value; whether its name then appears depends
    // on the writer's serializeNulls setting.
    nullableStringAdapter.toJson(writer, value.advertisingId)
    writer.name("brand")
    stringAdapter.toJson(writer, value.brand)
    writer.name("buildDevice")
    stringAdapter.toJson(writer, value.buildDevice)
    writer.name("buildProduct")
    stringAdapter.toJson(writer, value.buildProduct)
    writer.name("cpuAbi")
    stringAdapter.toJson(writer, value.cpuAbi)
    writer.name("densityDpi")
    intAdapter.toJson(writer, value.densityDpi)
    writer.name("manufacturer")
    stringAdapter.toJson(writer, value.manufacturer)
    writer.name("model")
    stringAdapter.toJson(writer, value.model)
    writer.name("orientation")
    stringAdapter.toJson(writer, value.orientation)
    writer.name("screenHeight")
    intAdapter.toJson(writer, value.screenHeight)
    writer.name("screenWidth")
    intAdapter.toJson(writer, value.screenWidth)
    writer.endObject()
  }
}
