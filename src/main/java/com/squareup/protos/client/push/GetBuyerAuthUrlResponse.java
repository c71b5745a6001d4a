/*
 * Carries a status, QR code bytes and two url strings, and converts them to and from protobuf
 * bytes through Wire. Every field is nullable: the constructor stores values as given, the builder
 * starts with all of them null, and the adapter writes nothing for a null field. Decoding fills a
 * fresh builder tag by tag and then builds it, while newBuilder() copies the fields back out for
 * editing.
 */
package com.squareup.protos.client.push;

import com.squareup.protos.client.Status;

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
 * Response carrying a buyer auth url, optionally as a QR code, and a redirect url.
 */
public final class GetBuyerAuthUrlResponse extends Message<GetBuyerAuthUrlResponse, GetBuyerAuthUrlResponse.Builder> {
  public static final ProtoAdapter<GetBuyerAuthUrlResponse> ADAPTER = new ProtoAdapter_GetBuyerAuthUrlResponse();

  private static final long serialVersionUID = 0L;

  /**
   * The constructor does not apply this default, so an unset qr_code stays null rather than empty.
   */
  public static final ByteString DEFAULT_QR_CODE = ByteString.EMPTY;

  public static final String DEFAULT_QR_URL = "";

  public static final String DEFAULT_REDIRECT_URL = "";

  @WireField(
      tag = 1,
      adapter = "com.squareup.protos.client.Status#ADAPTER"
  )
  public final Status status;

  @WireField(
      tag = 2,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#BYTES"
  )
  public final ByteString qr_code;

  @WireField(
      tag = 3,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String qr_url;

  @WireField(
      tag = 4,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String redirect_url;

  public GetBuyerAuthUrlResponse(Status status, ByteString qr_code, String qr_url, String redirect_url) {
    this(status, qr_code, qr_url, redirect_url, ByteString.EMPTY);
  }

  /**
   * No copying or null checks: each argument, null included, becomes the field value directly.
   */
  public GetBuyerAuthUrlResponse(Status status, ByteString qr_code, String qr_url, String redirect_url, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.status = status;
    this.qr_code = qr_code;
    this.qr_url = qr_url;
    this.redirect_url = redirect_url;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.status = status;
    builder.qr_code = qr_code;
    builder.qr_url = qr_url;
    builder.redirect_url = redirect_url;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof GetBuyerAuthUrlResponse)) return false;
    GetBuyerAuthUrlResponse o = (GetBuyerAuthUrlResponse) other;
    // Internal.equals treats two nulls as equal, so an absent field matches only another absent
    // field, not an empty string.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(this.status, o.status)
        && Internal.equals(this.qr_code, o.qr_code)
        && Internal.equals(this.qr_url, o.qr_url)
        && Internal.equals(this.redirect_url, o.redirect_url);
  }

  @Override
  public int hashCode() {
    // Cached in the inherited hashCode field; each null field contributes 0 before the
    // multiply-by-37 step.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (status != null ? status.hashCode() : 0);
      result = result * 37 + (qr_code != null ? qr_code.hashCode() : 0);
      result = result * 37 + (qr_url != null ? qr_url.hashCode() : 0);
      result = result * 37 + (redirect_url != null ? redirect_url.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (status != null) builder.append(", status=").append(status);
    if (qr_code != null) builder.append(", qr_code=").append(qr_code);
    if (qr_url != null) builder.append(", qr_url=").append(qr_url);
    if (redirect_url != null) builder.append(", redirect_url=").append(redirect_url);
    // Null fields are left out, and replace swaps the leading ", " for the class name, so a
    // message with only a status prints as GetBuyerAuthUrlResponse{status=...}.
    return builder.replace(0, 2, "GetBuyerAuthUrlResponse{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<GetBuyerAuthUrlResponse, Builder> {
    public Status status;

    public ByteString qr_code;

    public String qr_url;

    public String redirect_url;

    /**
     * Fields start null, so any field left unset is simply absent when encoded.
     */
    public Builder() {
    }

    public Builder status(Status status) {
      this.status = status;
      return this;
    }

    public Builder qr_code(ByteString qr_code) {
      this.qr_code = qr_code;
      return this;
    }

    public Builder qr_url(String qr_url) {
      this.qr_url = qr_url;
      return this;
    }

    public Builder redirect_url(String redirect_url) {
      this.redirect_url = redirect_url;
      return this;
    }

    @Override
    public GetBuyerAuthUrlResponse build() {
      // Unknown fields gathered through addUnknownFields, whether during decode or newBuilder, are
      // attached here.
      return new GetBuyerAuthUrlResponse(status, qr_code, qr_url, redirect_url, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_GetBuyerAuthUrlResponse extends ProtoAdapter<GetBuyerAuthUrlResponse> {
    public ProtoAdapter_GetBuyerAuthUrlResponse() {
      super(FieldEncoding.LENGTH_DELIMITED, GetBuyerAuthUrlResponse.class);
    }

    @Override
    public int encodedSize(GetBuyerAuthUrlResponse value) {
      // Sizes must agree with encode; a null field adds 0 bytes because Wire skips absent optional
      // values.
      return Status.ADAPTER.encodedSizeWithTag(1, value.status)
          + ProtoAdapter.BYTES.encodedSizeWithTag(2, value.qr_code)
          + ProtoAdapter.STRING.encodedSizeWithTag(3, value.qr_url)
          + ProtoAdapter.STRING.encodedSizeWithTag(4, value.redirect_url)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, GetBuyerAuthUrlResponse value) throws IOException {
      Status.ADAPTER.encodeWithTag(writer, 1, value.status);
      ProtoAdapter.BYTES.encodeWithTag(writer, 2, value.qr_code);
      ProtoAdapter.STRING.encodeWithTag(writer, 3, value.qr_url);
      ProtoAdapter.STRING.encodeWithTag(writer, 4, value.redirect_url);
      // Raw unknown bytes follow the four known fields, preserving tags this class does not
      // recognise.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public GetBuyerAuthUrlResponse decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token from beginMessage is required by endMessageAndGetUnknownFields to finish this
      // message and return the unknown data read in between.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Each setter overwrites, so if a tag appears twice the last value wins; for example,
          // two tag 3 entries leave qr_url holding the second.
          case 1: builder.status(Status.ADAPTER.decode(reader)); break;
          case 2: builder.qr_code(ProtoAdapter.BYTES.decode(reader)); break;
          case 3: builder.qr_url(ProtoAdapter.STRING.decode(reader)); break;
          case 4: builder.redirect_url(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            // Unrecognised tags are consumed here and returned later as unknown fields.
            reader.readUnknownField(tag);
            break;
          }
        }
      }
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public GetBuyerAuthUrlResponse redact(GetBuyerAuthUrlResponse value) {
      Builder builder = value.newBuilder();
      // Only status goes through its own redaction; qr_code and the urls are kept, and unknown
      // fields are dropped.
      if (builder.status != null) builder.status = Status.ADAPTER.redact(builder.status);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
