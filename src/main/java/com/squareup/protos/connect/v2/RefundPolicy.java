/*
 * Defines a protobuf message with a single optional string under tag 1, plus a Builder and a
 * private ProtoAdapter that converts it to and from the wire format. Decoding fills a Builder and
 * calls build(), while newBuilder() goes from message back to Builder. Unrecognised tags are kept
 * as raw bytes that encode() appends after the known field.
 */
package com.squareup.protos.connect.v2;

import java.io.IOException;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;
import okio.ByteString;

public final class RefundPolicy extends Message<RefundPolicy, RefundPolicy.Builder> {
  /**
   * The constructor passes this single adapter instance to the superclass.
   */
  public static final ProtoAdapter<RefundPolicy> ADAPTER = new ProtoAdapter_RefundPolicy();

  private static final long serialVersionUID = 0L;

  public static final String DEFAULT_DEFAULT_REFUND_SPLIT = "";

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String default_refund_split;

  public RefundPolicy(String default_refund_split) {
    this(default_refund_split, ByteString.EMPTY);
  }

  /**
   * Canonical constructor used by build(); the other constructor passes ByteString.EMPTY for
   * unknownFields.
   */
  public RefundPolicy(String default_refund_split, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.default_refund_split = default_refund_split;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.default_refund_split = default_refund_split;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof RefundPolicy)) return false;
    RefundPolicy o = (RefundPolicy) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(default_refund_split, o.default_refund_split);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (default_refund_split != null ? default_refund_split.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (default_refund_split != null) builder.append(", default_refund_split=").append(default_refund_split);
    return builder.replace(0, 2, "RefundPolicy{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<RefundPolicy, Builder> {
    public String default_refund_split;

    public Builder() {
    }

    public Builder default_refund_split(String default_refund_split) {
      this.default_refund_split = default_refund_split;
      return this;
    }

    @Override
    public RefundPolicy build() {
      return new RefundPolicy(default_refund_split, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_RefundPolicy extends ProtoAdapter<RefundPolicy> {
    public ProtoAdapter_RefundPolicy() {
      super(FieldEncoding.LENGTH_DELIMITED, RefundPolicy.class);
    }

    @Override
    public int encodedSize(RefundPolicy value) {
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.default_refund_split)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, RefundPolicy value) throws IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.default_refund_split);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public RefundPolicy decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A repeated tag 1 overwrites the earlier value through the setter, so the last
          // occurrence wins.
          case 1: builder.default_refund_split(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            // The reader skips each unrecognised tag and retains its bytes;
            // endMessageAndGetUnknownFields() hands them to the builder after the loop.
            reader.readUnknownField(tag);
          }
        }
      }
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public RefundPolicy redact(RefundPolicy value) {
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
