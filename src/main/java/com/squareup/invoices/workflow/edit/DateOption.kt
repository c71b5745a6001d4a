/*
 * Defines the date choices, each with a display title, as a sealed parcelable type, and stores
 * them on Okio streams. writeDateOption writes the concrete class name and the title as
 * length-prefixed strings, then any data of that subtype. readDateOption reads the same fields in
 * the same order and matches the name to rebuild the subtype, so the two functions must change
 * together.
 */
package com.squareup.invoices.workflow.edit

import android.os.Parcelable
import java.io.IOException
import kotlinx.android.parcel.Parcelize
import shadow.com.squareup.protos.common.time.YearMonthDay
import shadow.com.squareup.wire.Message
import shadow.com.squareup.wire.ProtoAdapter
import shadow.com.squareup.workflow.readProtoWithLength
import shadow.com.squareup.workflow.readUtf8WithLength
import shadow.com.squareup.workflow.writeProtoWithLength
import shadow.com.squareup.workflow.writeUtf8WithLength
import shadow.okio.BufferedSink
import shadow.okio.BufferedSource

sealed class DateOption : Parcelable {
  abstract val title: String

  @Parcelize
  class RelativeDate(val relativeDays: Long, override val title: String) : DateOption()
  @Parcelize
  class StaticDate(val date: YearMonthDay, override val title: String) : DateOption()
  @Parcelize
  class CustomDate(override val title: String) : DateOption()
  @Parcelize
  class Never(override val title: String) : DateOption()

  companion object {
    /** Writes the option's class name and title, followed by the data specific to that option. */
    @Throws(IOException::class)
    fun BufferedSink.writeDateOption(option: DateOption) {
      // The class name serves as the type tag, so renaming or moving a subclass makes earlier
      // written data fail to read.
      writeUtf8WithLength(option.javaClass.getName())
      writeUtf8WithLength(option.title)
      // CustomDate and Never carry only their title, so nothing is written after them.
      if (option is DateOption.RelativeDate) {
        // Written as a fixed eight-byte long with no length prefix, which readLong consumes
        // directly.
        writeLong(option.relativeDays)
      } else if (option is DateOption.StaticDate) {
        writeProtoWithLength(option.date as Message<*, *>)
      }
    }

    fun BufferedSource.readDateOption(): DateOption {
      val className = readUtf8WithLength()
      val title = readUtf8WithLength()
      // For example, RelativeDate with 7 days writes its name, its title, then 7, and this branch
      // reads them back in that order.
      return if (className == DateOption.RelativeDate::class.java.getName()) {
        val relativeDays = readLong()
        DateOption.RelativeDate(
            relativeDays = relativeDays, title = title
        )
      } else if (className == DateOption.StaticDate::class.java.getName()) {
        val date = readProtoWithLength(ProtoAdapter.get(YearMonthDay::class.java))
        DateOption.StaticDate(
            date = date, title = title
        )
      } else if (className == DateOption.CustomDate::class.java.getName()) {
        DateOption.CustomDate(title = title)
      } else if (className == DateOption.Never::class.java.getName()) {
        DateOption.Never(title = title)
      } else {
        // The name and title have already been consumed from the source when this is thrown.
        throw IllegalStateException("Unable to create a DateOption from this BufferedSource.")
      }
    }
  }
}
