/*
 * Carries the Cash App account holder's full name and country code as an immutable two-field
 * protobuf message, together with its Builder and wire adapter. Callers build an instance directly
 * or through Builder, and newBuilder copies an existing message back into a Builder so that one
 * field can be changed. The adapter encodes tag 1 and then tag 2, followed by unrecognized bytes,
 * and decodes by feeding tags into a Builder until the message ends. Unknown bytes stay attached
 * to each message until redact clears them.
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

/**
 * Additional details about a Cash App payment.
 */
public final class CashAppDetails extends Message<CashAppDetails, CashAppDetails.Builder> {
  public static final ProtoAdapter<CashAppDetails> ADAPTER = new ProtoAdapter_CashAppDetails();

  private static final long serialVersionUID = 0L;

  /**
   * Not applied by the constructors; an absent name or country code is held as null.
   */
  public static final String DEFAULT_BUYER_FULL_NAME = "";

  public static final String DEFAULT_BUYER_COUNTRY_CODE = "";

  /**
   * Full name of the Cash App account holder.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String buyer_full_name;

  /**
   * Country code of the country associated with the Cash App account.
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String buyer_country_code;

  public CashAppDetails(String buyer_full_name, String buyer_country_code) {
    this(buyer_full_name, buyer_country_code, ByteString.EMPTY);
  }

  /**
   * Either string may be null; the unknown bytes passed here are written back out after the two
   * known fields by encode.
   */
  public CashAppDetails(String buyer_full_name, String buyer_country_code, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.buyer_full_name = buyer_full_name;
    this.buyer_country_code = buyer_country_code;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.buyer_full_name = buyer_full_name;
    builder.buyer_country_code = buyer_country_code;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof CashAppDetails)) return false;
    CashAppDetails o = (CashAppDetails) other;
    // Internal.equals treats two nulls as equal, and the unknown bytes are compared first, so they
    // also decide equality.
    return Internal.equals(unknownFields(), o.unknownFields())
        && Internal.equals(buyer_full_name, o.buyer_full_name)
        && Internal.equals(buyer_country_code, o.buyer_country_code);
  }

  @Override
  public int hashCode() {
    // The first call computes the hash and stores it in the inherited hashCode field; later calls
    // reuse it unless the computed value was 0.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (buyer_full_name != null ? buyer_full_name.hashCode() : 0);
      result = result * 37 + (buyer_country_code != null ? buyer_country_code.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // With only buyer_country_code="US", this produces ", buyer_country_code=US", and the replace
    // turns it into "CashAppDetails{buyer_country_code=US}".
    if (buyer_full_name != null) builder.append(", buyer_full_name=").append(buyer_full_name);
    if (buyer_country_code != null) builder.append(", buyer_country_code=").append(buyer_country_code);
    return builder.replace(0, 2, "CashAppDetails{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<CashAppDetails, Builder> {
    public String buyer_full_name;

    public String buyer_country_code;

    public Builder() {
    }

    /**
     * Full name of the Cash App account holder.
     */
    public Builder buyer_full_name(String buyer_full_name) {
      this.buyer_full_name = buyer_full_name;
      return this;
    }

    /**
     * Country code of the country associated with the Cash App account.
     */
    public Builder buyer_country_code(String buyer_country_code) {
      this.buyer_country_code = buyer_country_code;
      return this;
    }

    @Override
    public CashAppDetails build() {
      // Nothing is validated, so both fields can still be null in the built message.
      return new CashAppDetails(buyer_full_name, buyer_country_code, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_CashAppDetails extends ProtoAdapter<CashAppDetails> {
    public ProtoAdapter_CashAppDetails() {
      super(FieldEncoding.LENGTH_DELIMITED, CashAppDetails.class);
    }

    @Override
    public int encodedSize(CashAppDetails value) {
      // Null fields add no bytes; the total has to match exactly what encode writes, or
      // length-prefixed output from this adapter would be wrong.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.buyer_full_name)
          + ProtoAdapter.STRING.encodedSizeWithTag(2, value.buyer_country_code)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, CashAppDetails value) throws IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.buyer_full_name);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.buyer_country_code);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public CashAppDetails decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Any tag other than 1 or 2 is skipped and recorded by the reader; a tag seen twice keeps
      // its last value.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.buyer_full_name(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.buyer_country_code(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            reader.readUnknownField(tag);
          }
        }
      }
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public CashAppDetails redact(CashAppDetails value) {
      // Both fields are copied unchanged; only the unknown bytes are cleared.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
