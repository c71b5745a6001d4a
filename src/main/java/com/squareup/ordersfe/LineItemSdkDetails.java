/*
 * Holds one optional int32 count at tag 1 as an immutable Wire message, plus any unknown-field
 * bytes, and converts it to and from bytes through the nested adapter. Decoding feeds a Builder
 * and build() creates the message; encoding reads the message field directly.
 */
package com.squareup.ordersfe;

import java.io.IOException;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;
import okio.ByteString;

public final class LineItemSdkDetails extends Message<LineItemSdkDetails, LineItemSdkDetails.Builder> {
  public static final ProtoAdapter<LineItemSdkDetails> ADAPTER = new ProtoAdapter_LineItemSdkDetails();

  private static final long serialVersionUID = 0L;

  /**
   * Not applied by build(): when tag 1 is missing from the input, the count stays null instead of
   * becoming 0.
   */
  public static final Integer DEFAULT_CATALOG_ITEM_VARIATION_COUNT = 0;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer catalog_item_variation_count;

  public LineItemSdkDetails(Integer catalog_item_variation_count) {
    this(catalog_item_variation_count, ByteString.EMPTY);
  }

  /**
   * The two-argument form lets decode attach tags it skipped so they can be written out again.
   */
  public LineItemSdkDetails(Integer catalog_item_variation_count, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.catalog_item_variation_count = catalog_item_variation_count;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.catalog_item_variation_count = catalog_item_variation_count;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof LineItemSdkDetails)) return false;
    LineItemSdkDetails o = (LineItemSdkDetails) other;
    return Internal.equals(unknownFields(), o.unknownFields())
        && Internal.equals(catalog_item_variation_count, o.catalog_item_variation_count);
  }

  /**
   * Cached in the inherited field; with a count of 3 the result is the unknown-field hash times 37
   * plus 3, since an Integer hashes to its own value.
   */
  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (catalog_item_variation_count != null ? catalog_item_variation_count.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    // An absent count leaves the buffer empty, and replace clamps its end, so the output is
    // LineItemSdkDetails{}; a count of 3 gives LineItemSdkDetails{catalog_item_variation_count=3}.
    StringBuilder builder = new StringBuilder();
    if (catalog_item_variation_count != null) builder.append(", catalog_item_variation_count=").append(catalog_item_variation_count);
    return builder.replace(0, 2, "LineItemSdkDetails{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<LineItemSdkDetails, Builder> {
    public Integer catalog_item_variation_count;

    public Builder() {
    }

    public Builder catalog_item_variation_count(Integer catalog_item_variation_count) {
      this.catalog_item_variation_count = catalog_item_variation_count;
      return this;
    }

    @Override
    public LineItemSdkDetails build() {
      return new LineItemSdkDetails(catalog_item_variation_count, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_LineItemSdkDetails extends ProtoAdapter<LineItemSdkDetails> {
    public ProtoAdapter_LineItemSdkDetails() {
      super(FieldEncoding.LENGTH_DELIMITED, LineItemSdkDetails.class);
    }

    @Override
    public int encodedSize(LineItemSdkDetails value) {
      // INT32 writes a negative count as a ten-byte varint, so the size jumps for values below
      // zero; a null count adds nothing.
      return ProtoAdapter.INT32.encodedSizeWithTag(1, value.catalog_item_variation_count)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, LineItemSdkDetails value) throws IOException {
      ProtoAdapter.INT32.encodeWithTag(writer, 1, value.catalog_item_variation_count);
      // Unknown bytes are written after the known field, so a re-encoded message may put tags in a
      // different order than the input did.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public LineItemSdkDetails decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // If tag 1 appears again in the input, the later value replaces the earlier one.
          case 1: builder.catalog_item_variation_count(ProtoAdapter.INT32.decode(reader)); break;
          default: {
            // Skipped tags are buffered by the reader and attached after the loop through
            // endMessageAndGetUnknownFields.
            reader.readUnknownField(tag);
          }
        }
      }
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public LineItemSdkDetails redact(LineItemSdkDetails value) {
      // Only the unknown fields are removed; the count is kept.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
