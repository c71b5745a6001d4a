/*
 * A protobuf request message with a single optional transaction id string under tag 1. It follows
 * the same shape as the other messages here: an immutable class, a Builder used by decode and
 * redact, value equality that includes unknown bytes, and an adapter that writes the id and then
 * any preserved unrecognized tags. No field is marked redacted, so redact only removes unknown
 * bytes.
 */
package com.squareup.protos.clientnotifier.service;

import java.io.IOException;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;
import okio.ByteString;

public final class PushPaymentStatusRequest extends Message<PushPaymentStatusRequest, PushPaymentStatusRequest.Builder> {

  public static final ProtoAdapter<PushPaymentStatusRequest> ADAPTER = new ProtoAdapter_PushPaymentStatusRequest();

  private static final long serialVersionUID = 0L;

  /**
   * Decode does not apply this default. A missing tag 1 leaves transaction_id null.
   */
  public static final String DEFAULT_TRANSACTION_ID = "";

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String transaction_id;

  public PushPaymentStatusRequest(String transaction_id) {
    this(transaction_id, ByteString.EMPTY);
  }

  /**
   * The unknown bytes passed here are appended by encode after tag 1.
   */
  public PushPaymentStatusRequest(String transaction_id, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.transaction_id = transaction_id;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.transaction_id = transaction_id;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof PushPaymentStatusRequest)) return false;
    PushPaymentStatusRequest o = (PushPaymentStatusRequest) other;
    // Compares the unknown bytes first and then the id, treating two null ids as equal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(transaction_id, o.transaction_id);
  }

  @Override
  public int hashCode() {
    // Computed once and cached, with 0 meaning not yet computed. For example, a null id
    // contributes 0, so the result is just the unknown-field hash times 37.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (transaction_id != null ? transaction_id.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (transaction_id != null) builder.append(", transaction_id=").append(transaction_id);
    // With a null id, the replace acts on an empty builder and gives "PushPaymentStatusRequest{}".
    return builder.replace(0, 2, "PushPaymentStatusRequest{").append('}').toString();
  }

  private static final class ProtoAdapter_PushPaymentStatusRequest extends ProtoAdapter<PushPaymentStatusRequest> {
    public ProtoAdapter_PushPaymentStatusRequest() {
      super(FieldEncoding.LENGTH_DELIMITED, PushPaymentStatusRequest.class);
    }

    @Override
    public int encodedSize(PushPaymentStatusRequest value) {
      // A null id adds 0 to the size, so an empty request's size is just its unknown bytes.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.transaction_id)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, PushPaymentStatusRequest value) throws IOException {
      // The id is written first and the raw unknown bytes after it.
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.transaction_id);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public PushPaymentStatusRequest decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // Loops until nextTag returns -1. The token ties the final unknown-field collection to this
      // message's bounds.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            // A repeated tag 1 replaces the earlier value.
            builder.transaction_id(ProtoAdapter.STRING.decode(reader)); break;
          }
          default: {
            // Any other tag is skipped but kept, so it is re-emitted when the message is encoded
            // again.
            reader.readUnknownField(tag);
          }
        }
      }
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public PushPaymentStatusRequest redact(PushPaymentStatusRequest value) {
      // The id is not redacted, so only the unknown bytes are removed.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  /**
   * Fields are public and optional, so build succeeds even when the id is null.
   */
  public static final class Builder extends Message.Builder<PushPaymentStatusRequest, Builder> {
    public String transaction_id;

    public Builder() {
    }

    public Builder transaction_id(String transaction_id) {
      this.transaction_id = transaction_id;
      return this;
    }

    @Override
    public PushPaymentStatusRequest build() {
      return new PushPaymentStatusRequest(transaction_id, super.buildUnknownFields());
    }
  }
}
