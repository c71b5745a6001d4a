/*
 * Parcels a Badge as a length-prefixed byte blob built with a workflow Snapshot. The blob holds
 * the text, then the type ordinal, and create reads that layout back in the same order.
 */
package com.squareup.noho

import android.os.Parcel
import kotlinx.android.parcel.Parceler
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.readUtf8WithLength
import shadow.com.squareup.workflow.writeEnumByOrdinal
import shadow.com.squareup.workflow.writeUtf8WithLength
import shadow.okio.Buffer
import shadow.okio.ByteString

/**
 * Implement [Parceler] to enable marshalling and unmarshalling [Badge].
 */
object BadgeParceler : Parceler<Badge> {
  override fun create(parcel: Parcel): Badge {
    return parcel.run {
      // The size written first by write gives the array its length, so readByteArray takes exactly
      // the blob.
      val array = ByteArray(readInt())
      readByteArray(array)
      // Fields must be read in write order: the text first, then the ordinal.
      Buffer().write(ByteString.of(*array)).run {
        // The type is stored by its ordinal.
        Badge(readUtf8WithLength(), Badge.Type::class.java.enumConstants[readInt()])
      }
    }
  }

  override fun Badge.write(
    parcel: Parcel,
    flags: Int
  ) {
    parcel.run {
      val byteArray = Snapshot.write {
        it.writeUtf8WithLength(text)
        // Reordering Type constants would change how badges that were already written decode.
        it.writeEnumByOrdinal(type)
      }.bytes().toByteArray()

      writeInt(byteArray.size)
      writeByteArray(byteArray)
    }
  }
}
