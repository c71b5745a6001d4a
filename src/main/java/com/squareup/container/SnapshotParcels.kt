package com.squareup.container

import android.os.Parcel
import android.os.Parcelable
import shadow.com.squareup.workflow.Snapshot
import shadow.flow.History
import shadow.okio.Buffer
import shadow.okio.ByteString
import shadow.timber.log.Timber

fun Parcelable.toSnapshot(): Snapshot {
  return Snapshot.write { sink ->
    val parcel = Parcel.obtain()
    parcel.writeParcelable(this, 0)
    val data = parcel.marshall()
    sink.write(data)
    // marshall has already copied the bytes out, so the parcel can go back to the pool.
    parcel.recycle()

    Timber.v("wrote: %s", this)
  }
}

inline fun <reified T : Parcelable> Snapshot.toParcelable(): T? {
  // An empty snapshot yields null rather than an attempt to unmarshal nothing.
  val info = bytes()
      .takeIf { it.size > 0 }
      ?: return null

  return Parcel.obtain().run {
    val data = info.toByteArray()
    unmarshall(data, 0, data.size)
    // Parcel stores data as a "queue", setDataPosition
    // is required for reading the data from the start.
    setDataPosition(0)

    // This throws if the parcel held null, and the parcel is recycled only on success.
    readParcelable<T>(Snapshot::class.java.classLoader)!!
        .also { recycle() }
  }
}

inline fun <reified T : Parcelable> ByteString.toParcelable(): T = Parcel.obtain().run {
  val data = toByteArray()
  unmarshall(data, 0, data.size)
  // Parcel stores data as a "queue", setDataPosition
  // is required for reading the data from the start.
  setDataPosition(0)

  readParcelable<T>(Snapshot::class.java.classLoader)!!
      .also { recycle() }
}

/**
 * A null or empty snapshot returns the default.
 */
fun Snapshot?.toHistory(default: History): History {
  val info = this
      ?.bytes()
      ?.takeIf { it.size > 0 }
      ?: return default

  return Parcel.obtain().run {
    val data = Buffer().write(info).readByteString().toByteArray()
    unmarshall(data, 0, data.size)
    // Parcel stores data as a "queue", setDataPosition
    // is required for reading the data from the start.
    setDataPosition(0)
    readParcelable<Parcelable>(Snapshot::class.java.classLoader)!!
        .also { recycle() }
  }
      .let {
        History.from(it, PassthroughParcer())
      } ?: default
}

/**
 * If scrubbing yields null, nothing is written, and toHistory maps that empty snapshot back to its
 * default.
 */
fun History.toSnapshot(): Snapshot {
  return Snapshot.write { sink ->
    Histories.scrubbed(this)
        ?.getParcelable(PassthroughParcer())
        ?.toSnapshot()
        ?.also { sink.write(it.bytes()) }
  }
}
