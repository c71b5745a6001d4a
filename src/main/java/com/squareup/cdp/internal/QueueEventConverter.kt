package com.squareup.cdp.internal

import com.squareup.cdp.internal.json.CdpMessageJson
import com.squareup.moshi.JsonAdapter
import java.io.OutputStream
import shadow.com.squareup.tape.FileObjectQueue
import shadow.okio.Buffer
import shadow.okio.BufferedSink
import shadow.okio.Okio

/**
 * A [FileObjectQueue.Converter] that uses Moshi to synchronously write
 * [CdpMessageJson]s to the queue file in JSON format.
 */
internal class QueueEventConverter(
  private val adapter: JsonAdapter<CdpMessageJson>
) : FileObjectQueue.Converter<CdpMessageJson> {
  override fun from(bytes: ByteArray): CdpMessageJson {
    val buffer = Buffer().write(bytes)
    // fromJson returns null when the stored bytes hold the JSON literal null; the !! turns that
    // into a NullPointerException rather than queueing a null message.
    return adapter.fromJson(buffer)!!
  }

  override fun toStream(event: CdpMessageJson, bytes: OutputStream) {
    val sink: BufferedSink = Okio.buffer(Okio.sink(bytes))
    adapter.toJson(sink, event)
    // Flush rather than close: the buffered sink holds the bytes until flushed, and closing it
    // would also close the stream passed in.
    sink.flush()
  }
}
