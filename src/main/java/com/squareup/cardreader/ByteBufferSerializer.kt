/*
 * Serializes a ByteBuffer as one URL-safe Base64 string with no line breaks, and deserializes by
 * wrapping the decoded bytes in a new buffer.
 */
package com.squareup.cardreader

import android.util.Base64
import java.nio.ByteBuffer
import kotlinx.serialization.Decoder
import kotlinx.serialization.Encoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.PrimitiveDescriptor
import kotlinx.serialization.PrimitiveKind
import kotlinx.serialization.SerialDescriptor
import kotlinx.serialization.Serializer

@Serializer(forClass = ByteBuffer::class)
internal object ByteBufferSerializer : KSerializer<ByteBuffer> {
  override val descriptor: SerialDescriptor = PrimitiveDescriptor("ByteBuffer", PrimitiveKind.STRING)

  override fun serialize(encoder: Encoder, value: ByteBuffer) {
    // array() encodes the whole backing array, regardless of the buffer's position and limit.
    val serializedValue = Base64.encodeToString(value.array(), config)
    encoder.encodeString(serializedValue)
  }

  override fun deserialize(decoder: Decoder): ByteBuffer {
    val deserializedValue = Base64.decode(decoder.decodeString(), config)
    return ByteBuffer.wrap(deserializedValue)
  }

  /**
   * The same flags are used for both encoding and decoding, so a value reads back the way it was
   * written.
   */
  private const val config = Base64.URL_SAFE or Base64.NO_WRAP
}
