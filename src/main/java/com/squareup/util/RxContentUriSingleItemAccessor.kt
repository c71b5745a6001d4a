/*
 * Wraps one content URI as a reactive single value. get() re-queries the URI each time
 * listenForChanges emits and reads column 0 of the first row through the strategy, while set()
 * writes the value through update under the "key" column. A null cursor or an empty result becomes
 * an IllegalStateException inside the stream, and each message is suffixed with the URI.
 */
package com.squareup.util

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.squareup.util.rx2.listenForChanges
import io.reactivex.Observable

/**
 * Reads and writes a single value stored at [contentUri], emitting the value again whenever the
 * content at that URI changes.
 */
public class RxContentUriSingleItemAccessor<T : Any>(
  context: Context,
  private val contentUri: Uri,
  private val strategy: AccessorStrategy<T>,
) {
  private val contentResolver: ContentResolver = context.contentResolver

  public fun get(): Observable<T> {
    return contentResolver.listenForChanges(contentUri)
        .toObservable()
        .map {
          // use closes the cursor even when the row check or the strategy read throws.
          requireCursor().use { cursor ->
            if (!cursor.moveToNext()) throw IllegalStateException("received cursor with 0 rows".errorMsg())
            strategy.getValueFromCursor(cursor, 0)
          }
        }
  }

  public fun set(value: T) {
    val values = ContentValues()
    strategy.putValueInValues(values, "key", value)
    contentResolver.update(contentUri, values)
  }

  private fun requireCursor(): Cursor {
    return contentResolver.query(contentUri)
        ?: throw IllegalStateException("received null cursor".errorMsg())
  }

  private fun String.errorMsg(): String = "$this when querying $contentUri"
}
