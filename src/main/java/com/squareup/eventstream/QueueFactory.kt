/*
 * Opens a file-backed object queue on one file. recreate deletes the file first so an empty queue
 * replaces a broken one, and a further IOException becomes an IllegalStateException with the
 * original cause.
 */
package com.squareup.eventstream

import java.io.File
import java.io.IOException
import com.squareup.tape.FileObjectQueue

internal class QueueFactory<T>(
  private val file: File,
  private val converter: FileObjectQueue.Converter<T>
) {

  @Throws(IOException::class)
  fun create(): FileObjectQueue<T> {
    return FileObjectQueue(file, converter)
  }

  fun recreate(wrappedThrowable: Throwable?): FileObjectQueue<T> {
    file.delete()
    try {
      return FileObjectQueue(file, converter)
    } catch (e: IOException) {
      throw IllegalStateException("IOException when trying to recreate queue file $file",
          wrappedThrowable)
    }

  }

  fun queueFileLength(): Long {
    return file.length()
  }
}
