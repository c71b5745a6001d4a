/*
 * An immutable protobuf message that carries three optional strings under tags 1 to 3. Its nested
 * adapter sizes, writes and reads those tags, and it keeps any unrecognized tags as raw bytes so
 * they survive re-encoding. The Builder is the only path that decode and redact use to create
 * instances, and newBuilder copies an instance back into one. Because the auth code field is
 * marked redacted, toString masks it and redact drops it.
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

public final class CashAppBuyerPermission extends Message<CashAppBuyerPermission, CashAppBuyerPermission.Builder> {

  public static final ProtoAdapter<CashAppBuyerPermission> ADAPTER = new ProtoAdapter_CashAppBuyerPermission();

  private static final long serialVersionUID = 0L;

  /**
   * Decode never applies these defaults. A tag that is missing from the input leaves the matching
   * field null.
   */
  public static final String DEFAULT_TRANSACTION_ID = "";

  public static final String DEFAULT_AUTH_CODE = "";

  public static final String DEFAULT_CASH_TAG = "";

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String transaction_id;

  /**
   * The redacted flag is what ties this field to the masking in toString and to the nulling in the
   * adapter's redact.
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      redacted = true
  )
  public final String auth_code;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String cash_tag;

  public CashAppBuyerPermission(String transaction_id, String auth_code, String cash_tag) {
    this(transaction_id, auth_code, cash_tag, ByteString.EMPTY);
  }

  /**
   * unknownFields holds the raw bytes of unrecognized tags. Passing them to super lets encode
   * append them again.
   */
  public CashAppBuyerPermission(String transaction_id, String auth_code, String cash_tag,
      ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.transaction_id = transaction_id;
    this.auth_code = auth_code;
    this.cash_tag = cash_tag;
  }

  /**
   * Copies all three fields and the unknown bytes, so calling build on an unchanged builder gives
   * an equal message.
   */
  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.transaction_id = transaction_id;
    builder.auth_code = auth_code;
    builder.cash_tag = cash_tag;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof CashAppBuyerPermission)) return false;
    CashAppBuyerPermission o = (CashAppBuyerPermission) other;
    // Unknown bytes are part of equality. Two messages with the same strings but different
    // unrecognized tags are not equal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(transaction_id, o.transaction_id)
        && Internal.equals(auth_code, o.auth_code)
        && Internal.equals(cash_tag, o.cash_tag);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, and 0 means not yet computed. A message
    // whose real hash is 0 is therefore recomputed on each call. Each step multiplies by 37 and
    // adds the field's hash, and a null field adds 0.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (transaction_id != null ? transaction_id.hashCode() : 0);
      result = result * 37 + (auth_code != null ? auth_code.hashCode() : 0);
      result = result * 37 + (cash_tag != null ? cash_tag.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (transaction_id != null) builder.append(", transaction_id=").append(transaction_id);
    // The auth code's value is never printed. Two block characters appear instead, and only when
    // the field is non-null.
    if (auth_code != null) builder.append(", auth_code=\u2588\u2588");
    if (cash_tag != null) builder.append(", cash_tag=").append(cash_tag);
    // Each part begins with ", ", so replacing the first two characters puts the class name in
    // front. When every field is null the builder is empty, and the result is
    // "CashAppBuyerPermission{}".
    return builder.replace(0, 2, "CashAppBuyerPermission{").append('}').toString();
  }

  private static final class ProtoAdapter_CashAppBuyerPermission extends ProtoAdapter<CashAppBuyerPermission> {
    public ProtoAdapter_CashAppBuyerPermission() {
      super(FieldEncoding.LENGTH_DELIMITED, CashAppBuyerPermission.class);
    }

    @Override
    public int encodedSize(CashAppBuyerPermission value) {
      // encodedSizeWithTag gives 0 for a null value, so an absent field adds nothing. The unknown
      // bytes are counted at their raw length.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.transaction_id)
          + ProtoAdapter.STRING.encodedSizeWithTag(2, value.auth_code)
          + ProtoAdapter.STRING.encodedSizeWithTag(3, value.cash_tag)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, CashAppBuyerPermission value) throws IOException {
      // encodeWithTag writes nothing for a null value. The unknown bytes follow the known fields
      // in the order they were captured.
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.transaction_id);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.auth_code);
      ProtoAdapter.STRING.encodeWithTag(writer, 3, value.cash_tag);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public CashAppBuyerPermission decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token from beginMessage must be passed to endMessageAndGetUnknownFields. nextTag
      // returns -1 once the message's bytes are used up.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            // If a tag appears more than once, each read overwrites the previous one, so the last
            // value wins.
            builder.transaction_id(ProtoAdapter.STRING.decode(reader)); break;
          }
          case 2: {
            builder.auth_code(ProtoAdapter.STRING.decode(reader)); break;
          }
          case 3: {
            builder.cash_tag(ProtoAdapter.STRING.decode(reader)); break;
          }
          default: {
            // The skipped field is recorded by the reader and comes back through
            // endMessageAndGetUnknownFields.
            reader.readUnknownField(tag);
          }
        }
      }
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public CashAppBuyerPermission redact(CashAppBuyerPermission value) {
      // Works on a copy, so the original message is left untouched. The result keeps only the
      // transaction id and cash tag, with the auth code and all unknown bytes removed.
      Builder builder = value.newBuilder();
      builder.auth_code = null;
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  /**
   * A mutable holder with public fields. No field is required, so build always succeeds, even when
   * every field is null.
   */
  public static final class Builder extends Message.Builder<CashAppBuyerPermission, Builder> {
    public String transaction_id;

    public String auth_code;

    public String cash_tag;

    public Builder() {
    }

    public Builder transaction_id(String transaction_id) {
      this.transaction_id = transaction_id;
      return this;
    }

    public Builder auth_code(String auth_code) {
      this.auth_code = auth_code;
      return this;
    }

    public Builder cash_tag(String cash_tag) {
      this.cash_tag = cash_tag;
      return this;
    }

    @Override
    public CashAppBuyerPermission build() {
      return new CashAppBuyerPermission(transaction_id, auth_code, cash_tag, super.buildUnknownFields());
    }
  }
}
