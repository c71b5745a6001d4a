/*
 * A protobuf response message that combines a status enum (tag 1), an entry-method enum (tag 3)
 * and a nested CashAppBuyerPermission message (tag 2). Each field is sized, written, read and
 * redacted through that field type's own ADAPTER, so the nested message's masking of its auth code
 * also applies here. Decode keeps enum numbers that have no matching constant as unknown varint
 * fields instead of failing. Fields are declared and written in tag order 1, 3, 2.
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

public final class PushPaymentStatusResponse extends Message<PushPaymentStatusResponse, PushPaymentStatusResponse.Builder> {

  public static final ProtoAdapter<PushPaymentStatusResponse> ADAPTER = new ProtoAdapter_PushPaymentStatusResponse();

  private static final long serialVersionUID = 0L;

  /**
   * Decode does not apply these defaults. Missing tags leave status and entry_method null.
   */
  public static final PushPaymentStatusState DEFAULT_STATUS = PushPaymentStatusState.READY;

  public static final EntryMethod DEFAULT_ENTRY_METHOD = EntryMethod.ENTRY_METHOD_DO_NOT_USE;

  @WireField(
      tag = 1,
      adapter = "com.squareup.protos.clientnotifier.service.PushPaymentStatusState#ADAPTER"
  )
  public final PushPaymentStatusState status;

  /**
   * Declared before tag 2, and encode follows this order. Protobuf readers accept fields in any
   * order.
   */
  @WireField(
      tag = 3,
      adapter = "com.squareup.protos.clientnotifier.service.EntryMethod#ADAPTER"
  )
  public final EntryMethod entry_method;

  /**
   * A nested message, encoded as a length-delimited submessage under tag 2.
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.protos.clientnotifier.service.CashAppBuyerPermission#ADAPTER"
  )
  public final CashAppBuyerPermission cash_app_authorization;

  public PushPaymentStatusResponse(PushPaymentStatusState status, EntryMethod entry_method,
      CashAppBuyerPermission cash_app_authorization) {
    this(status, entry_method, cash_app_authorization, ByteString.EMPTY);
  }

  public PushPaymentStatusResponse(PushPaymentStatusState status, EntryMethod entry_method,
      CashAppBuyerPermission cash_app_authorization, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.status = status;
    this.entry_method = entry_method;
    this.cash_app_authorization = cash_app_authorization;
  }

  /**
   * The builder receives the same nested instance, not a copy. That instance has only final
   * fields.
   */
  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.status = status;
    builder.entry_method = entry_method;
    builder.cash_app_authorization = cash_app_authorization;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof PushPaymentStatusResponse)) return false;
    PushPaymentStatusResponse o = (PushPaymentStatusResponse) other;
    // The nested message is compared with its own equals, which also compares its unknown bytes.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(status, o.status)
        && Internal.equals(entry_method, o.entry_method)
        && Internal.equals(cash_app_authorization, o.cash_app_authorization);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (status != null ? status.hashCode() : 0);
      result = result * 37 + (entry_method != null ? entry_method.hashCode() : 0);
      // The nested message's cached hash feeds into this one, so a change in the nested value
      // changes this hash.
      result = result * 37 + (cash_app_authorization != null ? cash_app_authorization.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (status != null) builder.append(", status=").append(status);
    if (entry_method != null) builder.append(", entry_method=").append(entry_method);
    // The nested toString is used here, so the auth code stays masked in this output too.
    if (cash_app_authorization != null) builder.append(", cash_app_authorization=").append(cash_app_authorization);
    return builder.replace(0, 2, "PushPaymentStatusResponse{").append('}').toString();
  }

  private static final class ProtoAdapter_PushPaymentStatusResponse extends ProtoAdapter<PushPaymentStatusResponse> {
    public ProtoAdapter_PushPaymentStatusResponse() {
      super(FieldEncoding.LENGTH_DELIMITED, PushPaymentStatusResponse.class);
    }

    @Override
    public int encodedSize(PushPaymentStatusResponse value) {
      // The nested size includes the tag and length prefix, and null fields add 0.
      return PushPaymentStatusState.ADAPTER.encodedSizeWithTag(1, value.status)
          + EntryMethod.ADAPTER.encodedSizeWithTag(3, value.entry_method)
          + CashAppBuyerPermission.ADAPTER.encodedSizeWithTag(2, value.cash_app_authorization)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, PushPaymentStatusResponse value) throws IOException {
      // Writes in the order 1, 3, 2, matching the field declarations. The unknown bytes go last.
      PushPaymentStatusState.ADAPTER.encodeWithTag(writer, 1, value.status);
      EntryMethod.ADAPTER.encodeWithTag(writer, 3, value.entry_method);
      CashAppBuyerPermission.ADAPTER.encodeWithTag(writer, 2, value.cash_app_authorization);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public PushPaymentStatusResponse decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            // EnumAdapter throws EnumConstantNotFoundException when fromValue returns null. For
            // example, a status number of 5 leaves status null and is stored as unknown field (1,
            // VARINT, 5), so it is written back unchanged on re-encode.
            try {
              builder.status(PushPaymentStatusState.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              // The int is widened to long to match the varint encoding that is recorded for the
              // unknown field.
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 3: {
            try {
              builder.entry_method(EntryMethod.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              // Works the same way as the status case, but keeps the number under tag 3.
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 2: {
            // Reads the bytes of the submessage. Any unknown tags inside it stay in the nested
            // message, not in this one.
            builder.cash_app_authorization(CashAppBuyerPermission.ADAPTER.decode(reader)); break;
          }
          default: {
            reader.readUnknownField(tag);
          }
        }
      }
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public PushPaymentStatusResponse redact(PushPaymentStatusResponse value) {
      Builder builder = value.newBuilder();
      // The null check is needed because the nested message is optional. The nested adapter nulls
      // the auth code and drops its unknown bytes, while status and entry_method are kept as they
      // are.
      if (builder.cash_app_authorization != null) {
        builder.cash_app_authorization = CashAppBuyerPermission.ADAPTER.redact(builder.cash_app_authorization);
      }
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  /**
   * Every field is optional, so build succeeds even when the builder is empty.
   */
  public static final class Builder extends Message.Builder<PushPaymentStatusResponse, Builder> {
    public PushPaymentStatusState status;

    public EntryMethod entry_method;

    public CashAppBuyerPermission cash_app_authorization;

    public Builder() {
    }

    public Builder status(PushPaymentStatusState status) {
      this.status = status;
      return this;
    }

    public Builder entry_method(EntryMethod entry_method) {
      this.entry_method = entry_method;
      return this;
    }

    public Builder cash_app_authorization(CashAppBuyerPermission cash_app_authorization) {
      this.cash_app_authorization = cash_app_authorization;
      return this;
    }

    @Override
    public PushPaymentStatusResponse build() {
      return new PushPaymentStatusResponse(status, entry_method, cash_app_authorization, super.buildUnknownFields());
    }
  }
}
