/*
 * Defines an immutable Wire protobuf message carrying an optional error under tag 1 and an
 * optional order under tag 2; either, both or neither may be set. ADAPTER encodes and decodes it
 * and keeps unrecognized tags as unknown fields, which survive a round trip and count toward
 * equality. redact() rebuilds a copy through newBuilder() with both nested messages redacted and
 * the unknown fields removed.
 */
package com.squareup.checkoutfe;

import com.squareup.orders.model.Order;

import java.io.IOException;

import shadow.com.squareup.wire.FieldEncoding;
import shadow.com.squareup.wire.Message;
import shadow.com.squareup.wire.ProtoAdapter;
import shadow.com.squareup.wire.ProtoReader;
import shadow.com.squareup.wire.ProtoWriter;
import shadow.com.squareup.wire.WireField;
import shadow.com.squareup.wire.internal.Internal;
import shadow.okio.ByteString;

/**
 * A response to completing a checkout, carrying an error and/or an order.
 */
public final class CompleteCheckoutResponse extends Message<CompleteCheckoutResponse, CompleteCheckoutResponse.Builder> {
  public static final ProtoAdapter<CompleteCheckoutResponse> ADAPTER = new ProtoAdapter_CompleteCheckoutResponse();

  private static final long serialVersionUID = 0L;

  @WireField(
      tag = 1,
      adapter = "com.squareup.checkoutfe.LocalizedError#ADAPTER"
  )
  public final LocalizedError error;

  @WireField(
      tag = 2,
      adapter = "com.squareup.orders.model.Order#ADAPTER"
  )
  public final Order order;

  public CompleteCheckoutResponse(LocalizedError error, Order order) {
    this(error, order, ByteString.EMPTY);
  }

  /**
   * Either argument may be null to leave that field absent on the wire.
   */
  public CompleteCheckoutResponse(LocalizedError error, Order order, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.error = error;
    this.order = order;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.error = error;
    builder.order = order;
    // Unknown fields are copied so a rebuilt message re-encodes them.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof CompleteCheckoutResponse)) return false;
    CompleteCheckoutResponse o = (CompleteCheckoutResponse) other;
    return Internal.equals(unknownFields(), o.unknownFields())
        && Internal.equals(error, o.error)
        && Internal.equals(order, o.order);
  }

  @Override
  public int hashCode() {
    // Uses the inherited hashCode field as a cache with 0 meaning not computed, so a true hash of
    // 0 is recomputed on each call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (error != null ? error.hashCode() : 0);
      result = result * 37 + (order != null ? order.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Each present field adds an entry with a leading ", ", and the first two characters are then
    // replaced by the prefix. Example: with only order set this gives
    // "CompleteCheckoutResponse{order=…}", and with nothing set it gives
    // "CompleteCheckoutResponse{}".
    if (error != null) builder.append(", error=").append(error);
    if (order != null) builder.append(", order=").append(order);
    return builder.replace(0, 2, "CompleteCheckoutResponse{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<CompleteCheckoutResponse, Builder> {
    public LocalizedError error;

    public Order order;

    public Builder() {
    }

    public Builder error(LocalizedError error) {
      this.error = error;
      return this;
    }

    public Builder order(Order order) {
      this.order = order;
      return this;
    }

    @Override
    public CompleteCheckoutResponse build() {
      return new CompleteCheckoutResponse(error, order, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_CompleteCheckoutResponse extends ProtoAdapter<CompleteCheckoutResponse> {
    public ProtoAdapter_CompleteCheckoutResponse() {
      super(FieldEncoding.LENGTH_DELIMITED, CompleteCheckoutResponse.class);
    }

    @Override
    public int encodedSize(CompleteCheckoutResponse value) {
      // A null field adds 0 bytes, matching encode() writing nothing for it, so this total must
      // track encode() whenever fields change.
      return LocalizedError.ADAPTER.encodedSizeWithTag(1, value.error)
          + Order.ADAPTER.encodedSizeWithTag(2, value.order)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, CompleteCheckoutResponse value) throws IOException {
      LocalizedError.ADAPTER.encodeWithTag(writer, 1, value.error);
      Order.ADAPTER.encodeWithTag(writer, 2, value.order);
      // Unknown fields are written after the two known tags.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public CompleteCheckoutResponse decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Reads tags until nextTag() returns -1. A repeated tag replaces the earlier value.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.error(LocalizedError.ADAPTER.decode(reader)); break;
          case 2: builder.order(Order.ADAPTER.decode(reader)); break;
          default: {
            // Unrecognized tags are skipped here, and endMessageAndGetUnknownFields returns their
            // bytes for the built message.
            reader.readUnknownField(tag);
          }
        }
      }
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public CompleteCheckoutResponse redact(CompleteCheckoutResponse value) {
      Builder builder = value.newBuilder();
      if (builder.error != null) builder.error = LocalizedError.ADAPTER.redact(builder.error);
      if (builder.order != null) builder.order = Order.ADAPTER.redact(builder.order);
      // Only the copy loses its unknown fields; the original is not modified.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
