/*
 * Defines an immutable Wire protobuf message with four optional nested fields under tags 1 to 4:
 * an error, a payment-creation response, an order and client details. Instances are built through
 * the nested Builder or decoded by ADAPTER. The adapter reads tags into a Builder and keeps any
 * unrecognized ones as unknown fields, so re-encoding preserves them. newBuilder() copies a
 * message back into a Builder, and redact() uses that path to rebuild a copy with each nested
 * message redacted and the unknown fields dropped.
 */
package com.squareup.checkoutfe;

import com.squareup.orders.model.Order;
import com.squareup.protos.connect.v2.CreatePaymentResponse;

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
 * A response to a checkout request.
 */
public final class CheckoutResponse extends Message<CheckoutResponse, CheckoutResponse.Builder> {
  /**
   * Passed to the base class in every constructor, so encoding any instance goes through this
   * adapter.
   */
  public static final ProtoAdapter<CheckoutResponse> ADAPTER = new ProtoAdapter_CheckoutResponse();

  private static final long serialVersionUID = 0L;

  @WireField(
      tag = 1,
      adapter = "com.squareup.checkoutfe.LocalizedError#ADAPTER"
  )
  public final LocalizedError error;

  @WireField(
      tag = 2,
      adapter = "com.squareup.protos.connect.v2.CreatePaymentResponse#ADAPTER"
  )
  public final CreatePaymentResponse create_payment_response;

  @WireField(
      tag = 3,
      adapter = "com.squareup.orders.model.Order#ADAPTER"
  )
  public final Order order;

  @WireField(
      tag = 4,
      adapter = "com.squareup.checkoutfe.CheckoutClientDetails#ADAPTER"
  )
  public final CheckoutClientDetails client_details;

  public CheckoutResponse(LocalizedError error, CreatePaymentResponse create_payment_response,
      Order order, CheckoutClientDetails client_details) {
    this(error, create_payment_response, order, client_details, ByteString.EMPTY);
  }

  /**
   * Every field may be null, meaning it is absent on the wire. unknownFields holds the bytes of
   * tags this class does not define.
   */
  public CheckoutResponse(LocalizedError error, CreatePaymentResponse create_payment_response,
      Order order, CheckoutClientDetails client_details, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.error = error;
    this.create_payment_response = create_payment_response;
    this.order = order;
    this.client_details = client_details;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.error = error;
    builder.create_payment_response = create_payment_response;
    builder.order = order;
    builder.client_details = client_details;
    // Copies the unknown fields too, so a message rebuilt from this builder re-encodes them.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof CheckoutResponse)) return false;
    CheckoutResponse o = (CheckoutResponse) other;
    // Unknown fields take part in equality, so two messages with the same known fields but
    // different unrecognized bytes are not equal.
    return Internal.equals(unknownFields(), o.unknownFields())
        && Internal.equals(error, o.error)
        && Internal.equals(create_payment_response, o.create_payment_response)
        && Internal.equals(order, o.order)
        && Internal.equals(client_details, o.client_details);
  }

  @Override
  public int hashCode() {
    // Caches the result in the inherited hashCode field, with 0 meaning not yet computed, so a
    // message whose hash really is 0 is recomputed on each call. Null fields contribute 0, and
    // each step multiplies by 37.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (error != null ? error.hashCode() : 0);
      result = result * 37 + (create_payment_response != null ? create_payment_response.hashCode() : 0);
      result = result * 37 + (order != null ? order.hashCode() : 0);
      result = result * 37 + (client_details != null ? client_details.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    // Each set field is appended with a leading ", ", and the first two characters are then
    // replaced by the prefix. Example: with only error set this gives "CheckoutResponse{error=…}",
    // and with no fields set the empty buffer becomes "CheckoutResponse{}".
    StringBuilder builder = new StringBuilder();
    if (error != null) builder.append(", error=").append(error);
    if (create_payment_response != null) builder.append(", create_payment_response=").append(create_payment_response);
    if (order != null) builder.append(", order=").append(order);
    if (client_details != null) builder.append(", client_details=").append(client_details);
    return builder.replace(0, 2, "CheckoutResponse{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<CheckoutResponse, Builder> {
    public LocalizedError error;

    public CreatePaymentResponse create_payment_response;

    public Order order;

    public CheckoutClientDetails client_details;

    public Builder() {
    }

    public Builder error(LocalizedError error) {
      this.error = error;
      return this;
    }

    public Builder create_payment_response(CreatePaymentResponse create_payment_response) {
      this.create_payment_response = create_payment_response;
      return this;
    }

    public Builder order(Order order) {
      this.order = order;
      return this;
    }

    public Builder client_details(CheckoutClientDetails client_details) {
      this.client_details = client_details;
      return this;
    }

    @Override
    public CheckoutResponse build() {
      // Includes the unknown fields added through addUnknownFields, such as those from decode() or
      // newBuilder().
      return new CheckoutResponse(error, create_payment_response, order, client_details, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_CheckoutResponse extends ProtoAdapter<CheckoutResponse> {
    public ProtoAdapter_CheckoutResponse() {
      super(FieldEncoding.LENGTH_DELIMITED, CheckoutResponse.class);
    }

    @Override
    public int encodedSize(CheckoutResponse value) {
      // Must stay in step with encode(). Wire's encodedSizeWithTag gives 0 for a null value, which
      // matches encodeWithTag writing nothing for it.
      return LocalizedError.ADAPTER.encodedSizeWithTag(1, value.error)
          + CreatePaymentResponse.ADAPTER.encodedSizeWithTag(2, value.create_payment_response)
          + Order.ADAPTER.encodedSizeWithTag(3, value.order)
          + CheckoutClientDetails.ADAPTER.encodedSizeWithTag(4, value.client_details)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, CheckoutResponse value) throws IOException {
      LocalizedError.ADAPTER.encodeWithTag(writer, 1, value.error);
      CreatePaymentResponse.ADAPTER.encodeWithTag(writer, 2, value.create_payment_response);
      Order.ADAPTER.encodeWithTag(writer, 3, value.order);
      CheckoutClientDetails.ADAPTER.encodeWithTag(writer, 4, value.client_details);
      // Unknown fields are written after all known tags.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public CheckoutResponse decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token marks the start of the message so that endMessageAndGetUnknownFields can return
      // the bytes of every skipped tag.
      long token = reader.beginMessage();
      // nextTag() returns -1 at the end of the message. A tag seen twice overwrites the earlier
      // value through the setter.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.error(LocalizedError.ADAPTER.decode(reader)); break;
          case 2: builder.create_payment_response(CreatePaymentResponse.ADAPTER.decode(reader)); break;
          case 3: builder.order(Order.ADAPTER.decode(reader)); break;
          case 4: builder.client_details(CheckoutClientDetails.ADAPTER.decode(reader)); break;
          default: {
            // Unrecognized tags are read here and retained by the reader rather than discarded.
            reader.readUnknownField(tag);
          }
        }
      }
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public CheckoutResponse redact(CheckoutResponse value) {
      Builder builder = value.newBuilder();
      if (builder.error != null) builder.error = LocalizedError.ADAPTER.redact(builder.error);
      if (builder.create_payment_response != null) builder.create_payment_response = CreatePaymentResponse.ADAPTER.redact(builder.create_payment_response);
      if (builder.order != null) builder.order = Order.ADAPTER.redact(builder.order);
      if (builder.client_details != null) builder.client_details = CheckoutClientDetails.ADAPTER.redact(builder.client_details);
      // The copy comes from newBuilder(), so the original message is left unchanged; only the copy
      // loses its unknown fields.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
