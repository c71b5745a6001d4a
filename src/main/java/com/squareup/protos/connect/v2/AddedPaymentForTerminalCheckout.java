/*
 * Records a payment added to a terminal checkout as an immutable Wire protobuf message with a
 * required payment id (tag 1), an optional GeoLocation (tag 2) and an optional Country enum (tag
 * 3). Builder.build() enforces the required id, and ADAPTER's decode goes through it, so decoding
 * bytes that lack tag 1 fails. The nested adapter writes the fields in tag order regardless of
 * declaration order. It keeps unrecognized tags and unrecognized Country numbers as unknown
 * fields, and it redacts the nested location.
 */
package com.squareup.protos.connect.v2;

import com.squareup.protos.common.countries.Country;
import com.squareup.protos.common.location.GeoLocation;

import java.io.IOException;

import shadow.com.squareup.wire.FieldEncoding;
import shadow.com.squareup.wire.Message;
import shadow.com.squareup.wire.ProtoAdapter;
import shadow.com.squareup.wire.ProtoReader;
import shadow.com.squareup.wire.ProtoWriter;
import shadow.com.squareup.wire.WireField;
import shadow.com.squareup.wire.internal.Internal;
import shadow.okio.ByteString;

public final class AddedPaymentForTerminalCheckout extends Message<AddedPaymentForTerminalCheckout, AddedPaymentForTerminalCheckout.Builder> {
  /**
   * Shared adapter handed to each instance's superclass.
   */
  public static final ProtoAdapter<AddedPaymentForTerminalCheckout> ADAPTER = new ProtoAdapter_AddedPaymentForTerminalCheckout();

  private static final long serialVersionUID = 0L;

  /**
   * build() does not apply these defaults, so an unset country stays null.
   */
  public static final Country DEFAULT_PAYMENT_FROM_COUNTRY_CODE = Country.US;

  public static final String DEFAULT_PAYMENT_ID = "";

  @WireField(
      tag = 3,
      adapter = "com.squareup.protos.common.countries.Country#ADAPTER"
  )
  public final Country payment_from_country_code;

  /**
   * Required field: build() throws when it is null, and equals and hashCode call methods on it
   * without a null check.
   */
  @WireField(
      tag = 1,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String payment_id;

  @WireField(
      tag = 2,
      adapter = "com.squareup.protos.common.location.GeoLocation#ADAPTER"
  )
  public final GeoLocation from;

  public AddedPaymentForTerminalCheckout(String payment_id, GeoLocation from,
      Country payment_from_country_code) {
    this(payment_id, from, payment_from_country_code, ByteString.EMPTY);
  }

  /**
   * Unlike build(), this constructor does not check payment_id, so direct callers must pass a
   * non-null id for equals and hashCode to work.
   */
  public AddedPaymentForTerminalCheckout(String payment_id, GeoLocation from,
      Country payment_from_country_code, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.payment_id = payment_id;
    this.from = from;
    this.payment_from_country_code = payment_from_country_code;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.payment_id = payment_id;
    builder.from = from;
    builder.payment_from_country_code = payment_from_country_code;
    // Carries the unknown fields into the copy, including any unrecognized Country numbers that
    // decode kept.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof AddedPaymentForTerminalCheckout)) return false;
    AddedPaymentForTerminalCheckout o = (AddedPaymentForTerminalCheckout) other;
    // payment_id is compared with a plain equals call because it is assumed non-null, while the
    // optional fields use Internal.equals, under which two nulls match.
    return unknownFields().equals(o.unknownFields())
        && payment_id.equals(o.payment_id)
        && Internal.equals(from, o.from)
        && Internal.equals(payment_from_country_code, o.payment_from_country_code);
  }

  @Override
  public int hashCode() {
    // Computed once and cached in the inherited hashCode field. A result of zero cannot be told
    // apart from not yet computed, so it is recomputed on each call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + payment_id.hashCode();
      result = result * 37 + (from != null ? from.hashCode() : 0);
      result = result * 37 + (payment_from_country_code != null ? payment_from_country_code.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // payment_id is appended unconditionally as the first entry, so there is always a leading ", "
    // for replace to strip. For example, an id of "p1" with nothing else set gives
    // "AddedPaymentForTerminalCheckout{payment_id=p1}".
    builder.append(", payment_id=").append(payment_id);
    if (from != null) builder.append(", from=").append(from);
    if (payment_from_country_code != null) builder.append(", payment_from_country_code=").append(payment_from_country_code);
    return builder.replace(0, 2, "AddedPaymentForTerminalCheckout{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<AddedPaymentForTerminalCheckout, Builder> {
    public String payment_id;

    public GeoLocation from;

    public Country payment_from_country_code;

    public Builder() {
    }

    public Builder payment_id(String payment_id) {
      this.payment_id = payment_id;
      return this;
    }

    public Builder from(GeoLocation from) {
      this.from = from;
      return this;
    }

    public Builder payment_from_country_code(Country payment_from_country_code) {
      this.payment_from_country_code = payment_from_country_code;
      return this;
    }

    @Override
    public AddedPaymentForTerminalCheckout build() {
      // A missing id fails with the error from Internal.missingRequiredFields, which names
      // payment_id; decode reaches this when tag 1 never appeared.
      if (payment_id == null) {
        throw Internal.missingRequiredFields(payment_id, "payment_id");
      }
      return new AddedPaymentForTerminalCheckout(payment_id, from, payment_from_country_code, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_AddedPaymentForTerminalCheckout extends ProtoAdapter<AddedPaymentForTerminalCheckout> {
    public ProtoAdapter_AddedPaymentForTerminalCheckout() {
      super(FieldEncoding.LENGTH_DELIMITED, AddedPaymentForTerminalCheckout.class);
    }

    @Override
    public int encodedSize(AddedPaymentForTerminalCheckout value) {
      int size = 0;
      // Sizes are summed in tag order, and null optional fields add no bytes. The total has to
      // agree with what encode writes.
      size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.payment_id);
      size += GeoLocation.ADAPTER.encodedSizeWithTag(2, value.from);
      size += Country.ADAPTER.encodedSizeWithTag(3, value.payment_from_country_code);
      size += value.unknownFields().size();
      return size;
    }

    @Override
    public void encode(ProtoWriter writer, AddedPaymentForTerminalCheckout value) throws IOException {
      // Fields are written in tag order 1, 2, 3 even though they are declared in the order 3, 1,
      // 2.
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.payment_id);
      GeoLocation.ADAPTER.encodeWithTag(writer, 2, value.from);
      Country.ADAPTER.encodeWithTag(writer, 3, value.payment_from_country_code);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public AddedPaymentForTerminalCheckout decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.payment_id(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.from(GeoLocation.ADAPTER.decode(reader)); break;
          // A Country number with no matching constant raises EnumConstantNotFoundException. The
          // raw number is then stored as an unknown varint under tag 3, so re-encoding keeps it
          // while the typed field stays unset.
          case 3: {
            try {
              builder.payment_from_country_code(Country.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          default: {
            reader.readUnknownField(tag);
          }
        }
      }
      // Merges the skipped unknown tags before build(), which then checks that tag 1 was present.
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public AddedPaymentForTerminalCheckout redact(AddedPaymentForTerminalCheckout value) {
      Builder builder = value.newBuilder();
      // Redacts the nested location through its own adapter, while payment_id and the country are
      // kept unchanged.
      if (builder.from != null) builder.from = GeoLocation.ADAPTER.redact(builder.from);
      // Drops the unknown fields, including any unrecognized Country numbers that decode kept.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
