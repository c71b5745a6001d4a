/*
 * Represents an immutable protocol buffer message holding two required 32-bit values,
 * currentImageIndex and totalImageCount, and converts it to and from bytes and Android parcels.
 * Both the Builder and the ADAPTER's decode reject input that is missing either value. The
 * companion ADAPTER writes tag 1, then tag 2, then appends any unknown field bytes kept from
 * decoding, and CREATOR uses that same ADAPTER for parcels.
 */
package com.squareup.comms.protos.buyer

import android.os.Parcelable
import com.squareup.wire.AndroidMessage
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.WireField
import com.squareup.wire.internal.missingRequiredFields
import okio.ByteString

public class BranSlideshowProgress(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#INT32",
    label = WireField.Label.REQUIRED
  )
  public val currentImageIndex: Int,
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#INT32",
    label = WireField.Label.REQUIRED
  )
  public val totalImageCount: Int,
  unknownFields: ByteString = ByteString.EMPTY
) : AndroidMessage<BranSlideshowProgress, BranSlideshowProgress.Builder>(ADAPTER, unknownFields) {
  /**
   * Carries both values and the unknown field bytes into the new Builder, so rebuilding without
   * changes gives an equal message.
   */
  public override fun newBuilder(): Builder {
    val builder = Builder()
    builder.currentImageIndex = currentImageIndex
    builder.totalImageCount = totalImageCount
    builder.addUnknownFields(unknownFields)
    return builder
  }

  /**
   * Compares both integers and the unknown field bytes; a difference only in unrecognised tags
   * still makes the messages unequal.
   */
  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is BranSlideshowProgress) return false
    return unknownFields == other.unknownFields
        && currentImageIndex == other.currentImageIndex
        && totalImageCount == other.totalImageCount
  }

  /**
   * Caches the hash in the inherited field, where 0 means not computed yet. An Int hashes to
   * itself, so with unknown bytes hashing to 1, index 3 and total 10, the result is (1*37+3)*37+10
   * = 1490.
   */
  public override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + currentImageIndex.hashCode()
      result = result * 37 + totalImageCount.hashCode()
      hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    result += """currentImageIndex=$currentImageIndex"""
    result += """totalImageCount=$totalImageCount"""
    return result.joinToString(prefix = "BranSlideshowProgress{", separator = ", ", postfix = "}")
  }

  /**
   * Parameters left out keep the current values, so copy(currentImageIndex = 4) advances only the
   * index.
   */
  public fun copy(
    currentImageIndex: Int = this.currentImageIndex,
    totalImageCount: Int = this.totalImageCount,
    unknownFields: ByteString = this.unknownFields
  ): BranSlideshowProgress = BranSlideshowProgress(currentImageIndex, totalImageCount, unknownFields)

  /**
   * Nullable fields let build() tell an unset value apart from an explicit 0.
   */
  public class Builder : Message.Builder<BranSlideshowProgress, Builder>() {
    @JvmField
    public var currentImageIndex: Int? = null

    @JvmField
    public var totalImageCount: Int? = null

    public fun currentImageIndex(currentImageIndex: Int): Builder {
      this.currentImageIndex = currentImageIndex
      return this
    }

    public fun totalImageCount(totalImageCount: Int): Builder {
      this.totalImageCount = totalImageCount
      return this
    }

    // Fails through missingRequiredFields when either value is still null, even if the other one
    // was set.
    public override fun build(): BranSlideshowProgress {
      return BranSlideshowProgress(
        currentImageIndex = currentImageIndex ?: throw
            missingRequiredFields(currentImageIndex, "currentImageIndex"),
        totalImageCount = totalImageCount ?: throw
            missingRequiredFields(totalImageCount, "totalImageCount"),
        unknownFields = buildUnknownFields()
      )
    }
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<BranSlideshowProgress> = object : ProtoAdapter<BranSlideshowProgress>(
      FieldEncoding.LENGTH_DELIMITED, 
      BranSlideshowProgress::class
    ) {
      // Must match encode exactly. Each small non-negative value takes one tag byte and one varint
      // byte, so index 3 and total 10 give 4 bytes plus the unknown bytes; a negative int32 takes
      // ten value bytes.
      public override fun encodedSize(value: BranSlideshowProgress): Int {
        var size = value.unknownFields.size
        size += ProtoAdapter.INT32.encodedSizeWithTag(1, value.currentImageIndex)
        size += ProtoAdapter.INT32.encodedSizeWithTag(2, value.totalImageCount)
        return size
      }

      public override fun encode(writer: ProtoWriter, value: BranSlideshowProgress) {
        ProtoAdapter.INT32.encodeWithTag(writer, 1, value.currentImageIndex)
        ProtoAdapter.INT32.encodeWithTag(writer, 2, value.totalImageCount)
        writer.writeBytes(value.unknownFields)
      }

      // A repeated tag keeps its last value, and unrecognised tags are skipped into the unknown
      // field bytes that forEachTag returns.
      public override fun decode(reader: ProtoReader): BranSlideshowProgress {
        var currentImageIndex: Int? = null
        var totalImageCount: Int? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> currentImageIndex = ProtoAdapter.INT32.decode(reader)
            2 -> totalImageCount = ProtoAdapter.INT32.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        // Missing tag 1 or tag 2 raises an error here instead of defaulting to 0.
        return BranSlideshowProgress(
          currentImageIndex = currentImageIndex ?: throw
              missingRequiredFields(currentImageIndex, "currentImageIndex"),
          totalImageCount = totalImageCount ?: throw
              missingRequiredFields(totalImageCount, "totalImageCount"),
          unknownFields = unknownFields
        )
      }

      // Both counts are kept as they are; only the unknown field bytes are cleared, because their
      // content cannot be inspected.
      public override fun redact(value: BranSlideshowProgress): BranSlideshowProgress = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    /**
     * Parceling goes through ADAPTER, so a parcel holds the same bytes that encode writes.
     */
    @JvmField
    public val CREATOR: Parcelable.Creator<BranSlideshowProgress> =
        AndroidMessage.newCreator(ADAPTER)
  }
}
