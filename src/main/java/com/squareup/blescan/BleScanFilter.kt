/*
 * Checks whether scanned BLE devices are supported readers and builds the matching platform scan
 * filter. One check only needs the device to report a name. The other parses raw advertisement
 * bytes into fields keyed by type and compares one field with a fixed byte array.
 */
package com.squareup.blescan

import android.annotation.TargetApi
import android.bluetooth.le.ScanFilter
import android.os.Build.VERSION_CODES
import android.os.ParcelUuid
import android.util.SparseArray
import com.squareup.cardreader.ble.R12GattPublic

class BleScanFilter internal constructor() {

  fun isCompatibleDevice(bleScanResult: BleScanResult): Boolean {
    return bleScanResult.device.name != null
  }

  @TargetApi(VERSION_CODES.LOLLIPOP)
  fun createScanFiltersForSquarePos(): List<ScanFilter> {
    // The platform filter matches devices that advertise the LCR service UUID.
    val filter =
        ScanFilter.Builder().setServiceUuid(ParcelUuid(R12GattPublic.UUID_LCR_SERVICE)).build()
    return listOf(filter)
  }

  fun isCompatibleDevice(scanRecord: ByteArray): Boolean {
    val parsedScanRecord = parseScanRecord(scanRecord)
    // If the record has no field of that type, the SparseArray returns null and contentEquals
    // returns false.
    return SCAN_RECORD_TYPE_UUID_BYTES.contentEquals(parsedScanRecord[SCAN_RECORD_TYPE_UUID])
  }

  private fun parseScanRecord(scanRecord: ByteArray): SparseArray<ByteArray> {
    val data = SparseArray<ByteArray>()

    var i = 0
    while (i < scanRecord.size) {
      val dataLength = scanRecord[i++].toInt()
      // A zero or negative length, or a length that runs past the end of the record, stops parsing
      // and keeps the fields found so far.
      if (dataLength <= 0 || dataLength > scanRecord.size - i) {
        break
      }
      val fieldType = scanRecord[i++].toInt()
      if (fieldType == 0) {
        break
      }
      // dataOffset marks the first payload byte while i steps back onto the type byte, because
      // dataLength counts the type byte; for bytes 3, 6, a, b the payload is a, b and the next
      // field starts at index 4.
      val dataOffset = i--
      val nextI = i + dataLength
      // If a field type appears again, it overwrites the earlier entry.
      data.put(fieldType, scanRecord.copyOfRange(dataOffset, nextI))
      i = nextI
    }

    return data
  }

  companion object {

    private const val SCAN_RECORD_TYPE_UUID = 6
    private val SCAN_RECORD_TYPE_UUID_BYTES =
      byteArrayOf(124, -18, -113, 117, -40, -66, 23, -79, 124, 75, 21, 8, 97, -18, -127, 21)
  }
}
