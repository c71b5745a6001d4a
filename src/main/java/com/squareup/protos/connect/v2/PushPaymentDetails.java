/*
 * Defines an immutable protobuf message with three optional strings and two optional nested
 * messages, DeviceDetails and CashAppDetails, plus a Builder and a private ProtoAdapter for the
 * wire format. The adapter's decode() fills a Builder field by field and builds the message, and
 * encode() writes it back out. newBuilder() turns a message into an editable Builder again. Nested
 * values are encoded and decoded by their own ADAPTER instances, and bytes under unrecognised tags
 * are retained and re-emitted after the known fields.
 */
package com.squareup.protos.connect.v2;

import java.io.IOException;

import shadow.com.squareup.wire.FieldEncoding;
import shadow.com.squareup.wire.Message;
import shadow.com.squareup.wire.ProtoAdapter;
import shadow.com.squareup.wire.ProtoReader;
import shadow.com.squareup.wire.ProtoWriter;
import shadow.com.squareup.wire.WireField;
import shadow.com.squareup.wire.internal.Internal;
import shadow.okio.ByteString;

public final class PushPaymentDetails extends Message<PushPaymentDetails, PushPaymentDetails.Builder> {
  /**
   * The constructor passes this single adapter instance to the superclass, and all encoding and
   * decoding of this type goes through it.
   */
  public static final ProtoAdapter<PushPaymentDetails> ADAPTER = new ProtoAdapter_PushPaymentDetails();

  private static final long serialVersionUID = 0L;

  public static final String DEFAULT_BRAND = "";

  public static final String DEFAULT_STATEMENT_DESCRIPTION = "";

  public static final String DEFAULT_STATUS = "";

  @WireField(
      tag = 1,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String status;

  @WireField(
      tag = 2,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String brand;

  @WireField(
      tag = 3,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String statement_description;

  /**
   * Nested message under tag 4, handled by DeviceDetails.ADAPTER. It stays null when tag 4 never
   * appears in the decoded input, because the Builder starts it as null.
   */
  @WireField(
      tag = 4,
      adapter = "com.squareup.protos.connect.v2.DeviceDetails#ADAPTER"
  )
  public final DeviceDetails device_details;

  @WireField(
      tag = 5,
      adapter = "com.squareup.protos.connect.v2.CashAppDetails#ADAPTER"
  )
  public final CashAppDetails cash_app_details;

  /**
   * Delegates with ByteString.EMPTY, for a message built without unrecognised wire data.
   */
  public PushPaymentDetails(String status, String brand, String statement_description,
      DeviceDetails device_details, CashAppDetails cash_app_details) {
    this(status, brand, statement_description, device_details, cash_app_details, ByteString.EMPTY);
  }

  /**
   * The nested messages are stored by reference, not copied. unknownFields is kept so encode() can
   * write it back out.
   */
  public PushPaymentDetails(String status, String brand, String statement_description,
      DeviceDetails device_details, CashAppDetails cash_app_details, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.status = status;
    this.brand = brand;
    this.statement_description = statement_description;
    this.device_details = device_details;
    this.cash_app_details = cash_app_details;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.status = status;
    builder.brand = brand;
    builder.statement_description = statement_description;
    builder.device_details = device_details;
    builder.cash_app_details = cash_app_details;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof PushPaymentDetails)) return false;
    PushPaymentDetails o = (PushPaymentDetails) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(status, o.status)
        && Internal.equals(brand, o.brand)
        && Internal.equals(statement_description, o.statement_description)
        && Internal.equals(device_details, o.device_details)
        && Internal.equals(cash_app_details, o.cash_app_details);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (status != null ? status.hashCode() : 0);
      result = result * 37 + (brand != null ? brand.hashCode() : 0);
      result = result * 37 + (statement_description != null ? statement_description.hashCode() : 0);
      result = result * 37 + (device_details != null ? device_details.hashCode() : 0);
      result = result * 37 + (cash_app_details != null ? cash_app_details.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (status != null) builder.append(", status=").append(status);
    if (brand != null) builder.append(", brand=").append(brand);
    if (statement_description != null) builder.append(", statement_description=").append(statement_description);
    if (device_details != null) builder.append(", device_details=").append(device_details);
    if (cash_app_details != null) builder.append(", cash_app_details=").append(cash_app_details);
    return builder.replace(0, 2, "PushPaymentDetails{").append('}').toString();
  }

  /**
   * All fields start null, so any field not set before build() is null in the message.
   */
  public static final class Builder extends Message.Builder<PushPaymentDetails, Builder> {
    public String status;

    public String brand;

    public String statement_description;

    public DeviceDetails device_details;

    public CashAppDetails cash_app_details;

    public Builder() {
    }

    public Builder status(String status) {
      this.status = status;
      return this;
    }

    public Builder brand(String brand) {
      this.brand = brand;
      return this;
    }

    public Builder statement_description(String statement_description) {
      this.statement_description = statement_description;
      return this;
    }

    public Builder device_details(DeviceDetails device_details) {
      this.device_details = device_details;
      return this;
    }

    public Builder cash_app_details(CashAppDetails cash_app_details) {
      this.cash_app_details = cash_app_details;
      return this;
    }

    @Override
    public PushPaymentDetails build() {
      return new PushPaymentDetails(status, brand, statement_description, device_details, cash_app_details, super.buildUnknownFields());
    }
  }

  /**
   * The adapter uses LENGTH_DELIMITED encoding, so when this message is embedded in another it is
   * written as a length-prefixed field.
   */
  private static final class ProtoAdapter_PushPaymentDetails extends ProtoAdapter<PushPaymentDetails> {
    public ProtoAdapter_PushPaymentDetails() {
      super(FieldEncoding.LENGTH_DELIMITED, PushPaymentDetails.class);
    }

    @Override
    public int encodedSize(PushPaymentDetails value) {
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.status)
          + ProtoAdapter.STRING.encodedSizeWithTag(2, value.brand)
          + ProtoAdapter.STRING.encodedSizeWithTag(3, value.statement_description)
          + DeviceDetails.ADAPTER.encodedSizeWithTag(4, value.device_details)
          + CashAppDetails.ADAPTER.encodedSizeWithTag(5, value.cash_app_details)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, PushPaymentDetails value) throws IOException {
      // Writes tags 1 to 5 in order, then the retained unknown bytes. Changing a field here
      // without the matching change in encodedSize would make the computed length disagree with
      // what is written.
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.status);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.brand);
      ProtoAdapter.STRING.encodeWithTag(writer, 3, value.statement_description);
      DeviceDetails.ADAPTER.encodeWithTag(writer, 4, value.device_details);
      CashAppDetails.ADAPTER.encodeWithTag(writer, 5, value.cash_app_details);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public PushPaymentDetails decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token from beginMessage() is matched by endMessageAndGetUnknownFields() once nextTag()
      // reports -1 at the end of this message's bytes.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.status(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.brand(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.statement_description(ProtoAdapter.STRING.decode(reader)); break;
          // A repeated tag 4 or 5 replaces the earlier nested message through the setter rather
          // than merging with it.
          case 4: builder.device_details(DeviceDetails.ADAPTER.decode(reader)); break;
          case 5: builder.cash_app_details(CashAppDetails.ADAPTER.decode(reader)); break;
          default: {
            // The reader skips each unknown tag and retains its bytes; they are attached to the
            // builder after the loop.
            reader.readUnknownField(tag);
          }
        }
      }
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public PushPaymentDetails redact(PushPaymentDetails value) {
      Builder builder = value.newBuilder();
      if (builder.device_details != null) builder.device_details = DeviceDetails.ADAPTER.redact(builder.device_details);
      if (builder.cash_app_details != null) builder.cash_app_details = CashAppDetails.ADAPTER.redact(builder.cash_app_details);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
