/*
 * Holds seven optional string fields as an immutable protocol buffer message and converts it to
 * and from the wire format through the Wire runtime. Instances are made either directly through
 * the constructors or by filling a mutable Builder and calling build. newBuilder goes the other
 * way, copying a message into a Builder so it can be changed field by field. The nested adapter
 * writes each non-null field under its tag, 1 to 7, then appends any unrecognised bytes kept from
 * decoding; it reads them back through a Builder. Null fields are absent on the wire, and unknown
 * fields survive a decode and re-encode round trip.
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
 * Fields are final and set only in the constructor, so an instance never changes after
 * construction; the cached hash below relies on that.
 */
public final class CardPayInDetails extends Message<CardPayInDetails, CardPayInDetails.Builder> {
  /**
   * Shared adapter handed to the superclass by the constructor; encoding, decoding, sizing and
   * redaction all go through it.
   */
  public static final ProtoAdapter<CardPayInDetails> ADAPTER = new ProtoAdapter_CardPayInDetails();

  private static final long serialVersionUID = 0L;

  public static final String DEFAULT_DESTINATION_UNIT_TOKEN = "";

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String destination_unit_token;

  public static final String DEFAULT_DEPOSIT_TOKEN = "";

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String deposit_token;

  public static final String DEFAULT_BALANCE_TOKEN = "";

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String balance_token;

  public static final String DEFAULT_OVERRIDE_MESSAGE_TYPE = "";

  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String override_message_type;

  public static final String DEFAULT_OVERRIDE_CATEGORY_CODE = "";

  @WireField(
      tag = 5,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String override_category_code;

  public static final String DEFAULT_OVERRIDE_PRODUCT_SUB_CATEGORY = "";

  @WireField(
      tag = 6,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String override_product_sub_category;

  public static final String DEFAULT_OVERRIDE_PAY_WITH_SQUARE_ENTRY_METHOD = "";

  @WireField(
      tag = 7,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String override_pay_with_square_entry_method;

  public CardPayInDetails(String destination_unit_token, String deposit_token,
      String balance_token, String override_message_type, String override_category_code,
      String override_product_sub_category, String override_pay_with_square_entry_method) {
    // Delegates with empty unknown fields, so a message built this way encodes only its seven
    // known fields.
    this(destination_unit_token, deposit_token, balance_token, override_message_type, override_category_code, override_product_sub_category, override_pay_with_square_entry_method, ByteString.EMPTY);
  }

  public CardPayInDetails(String destination_unit_token, String deposit_token,
      String balance_token, String override_message_type, String override_category_code,
      String override_product_sub_category, String override_pay_with_square_entry_method,
      ByteString unknownFields) {
    // Any of the string arguments may be null, meaning the field is absent; nothing here checks or
    // replaces them with defaults.
    super(ADAPTER, unknownFields);
    this.destination_unit_token = destination_unit_token;
    this.deposit_token = deposit_token;
    this.balance_token = balance_token;
    this.override_message_type = override_message_type;
    this.override_category_code = override_category_code;
    this.override_product_sub_category = override_product_sub_category;
    this.override_pay_with_square_entry_method = override_pay_with_square_entry_method;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.destination_unit_token = destination_unit_token;
    builder.deposit_token = deposit_token;
    builder.balance_token = balance_token;
    builder.override_message_type = override_message_type;
    builder.override_category_code = override_category_code;
    builder.override_product_sub_category = override_product_sub_category;
    builder.override_pay_with_square_entry_method = override_pay_with_square_entry_method;
    // Carrying the unknown fields over keeps them when the copy is rebuilt, so
    // newBuilder().build() equals the original.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof CardPayInDetails)) return false;
    CardPayInDetails o = (CardPayInDetails) other;
    // Unknown fields take part in equality, so two messages with the same seven strings but
    // different retained unknown bytes are not equal; Internal.equals treats two nulls as equal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(destination_unit_token, o.destination_unit_token)
        && Internal.equals(deposit_token, o.deposit_token)
        && Internal.equals(balance_token, o.balance_token)
        && Internal.equals(override_message_type, o.override_message_type)
        && Internal.equals(override_category_code, o.override_category_code)
        && Internal.equals(override_product_sub_category, o.override_product_sub_category)
        && Internal.equals(override_pay_with_square_entry_method, o.override_pay_with_square_entry_method);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // Zero marks the cache as empty, so a message whose computed hash happens to be zero
    // recomputes it on every call; the result stays correct because the fields never change.
    if (result == 0) {
      result = unknownFields().hashCode();
      // Each step multiplies by 37 and adds the next field's hash, with null counting as 0; for
      // example, with only balance_token set, the value is the unknown-fields hash times 37 cubed
      // plus that string's hash, then multiplied by 37 four more times.
      result = result * 37 + (destination_unit_token != null ? destination_unit_token.hashCode() : 0);
      result = result * 37 + (deposit_token != null ? deposit_token.hashCode() : 0);
      result = result * 37 + (balance_token != null ? balance_token.hashCode() : 0);
      result = result * 37 + (override_message_type != null ? override_message_type.hashCode() : 0);
      result = result * 37 + (override_category_code != null ? override_category_code.hashCode() : 0);
      result = result * 37 + (override_product_sub_category != null ? override_product_sub_category.hashCode() : 0);
      result = result * 37 + (override_pay_with_square_entry_method != null ? override_pay_with_square_entry_method.hashCode() : 0);
      // Stored in the inherited hashCode field so later calls return it without recomputing.
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Each present field is appended with a leading ", ", and null fields are left out entirely.
    if (destination_unit_token != null) builder.append(", destination_unit_token=").append(destination_unit_token);
    if (deposit_token != null) builder.append(", deposit_token=").append(deposit_token);
    if (balance_token != null) builder.append(", balance_token=").append(balance_token);
    if (override_message_type != null) builder.append(", override_message_type=").append(override_message_type);
    if (override_category_code != null) builder.append(", override_category_code=").append(override_category_code);
    if (override_product_sub_category != null) builder.append(", override_product_sub_category=").append(override_product_sub_category);
    if (override_pay_with_square_entry_method != null) builder.append(", override_pay_with_square_entry_method=").append(override_pay_with_square_entry_method);
    // Replacing the first two characters removes the leading ", " of the first field written, so
    // only deposit_token set to d1 gives "CardPayInDetails{deposit_token=d1}"; with every field
    // null the buffer is empty, replace clamps to its length, and the result is
    // "CardPayInDetails{}".
    return builder.replace(0, 2, "CardPayInDetails{").append('}').toString();
  }

  /**
   * Mutable counterpart used both by callers and by the decoder; its public fields all start null
   * and can be set directly or through the chaining setters.
   */
  public static final class Builder extends Message.Builder<CardPayInDetails, Builder> {
    public String destination_unit_token;

    public String deposit_token;

    public String balance_token;

    public String override_message_type;

    public String override_category_code;

    public String override_product_sub_category;

    public String override_pay_with_square_entry_method;

    public Builder() {
    }

    /**
     * Each setter only assigns and returns this, so calls chain; passing null clears the field.
     */
    public Builder destination_unit_token(String destination_unit_token) {
      this.destination_unit_token = destination_unit_token;
      return this;
    }

    public Builder deposit_token(String deposit_token) {
      this.deposit_token = deposit_token;
      return this;
    }

    public Builder balance_token(String balance_token) {
      this.balance_token = balance_token;
      return this;
    }

    public Builder override_message_type(String override_message_type) {
      this.override_message_type = override_message_type;
      return this;
    }

    public Builder override_category_code(String override_category_code) {
      this.override_category_code = override_category_code;
      return this;
    }

    public Builder override_product_sub_category(String override_product_sub_category) {
      this.override_product_sub_category = override_product_sub_category;
      return this;
    }

    public Builder override_pay_with_square_entry_method(
        String override_pay_with_square_entry_method) {
      this.override_pay_with_square_entry_method = override_pay_with_square_entry_method;
      return this;
    }

    @Override
    public CardPayInDetails build() {
      // No field is required, so build never rejects missing values; unknown fields collected
      // through addUnknownFields are attached here.
      return new CardPayInDetails(destination_unit_token, deposit_token, balance_token, override_message_type, override_category_code, override_product_sub_category, override_pay_with_square_entry_method, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_CardPayInDetails extends ProtoAdapter<CardPayInDetails> {
    public ProtoAdapter_CardPayInDetails() {
      // Length-delimited encoding means that when this message is nested in another, it is written
      // with a length prefix.
      super(FieldEncoding.LENGTH_DELIMITED, CardPayInDetails.class);
    }

    @Override
    public int encodedSize(CardPayInDetails value) {
      // Null fields add 0 here and write nothing in encode, so size and encode agree; a message
      // with only destination_unit_token "ab" and no unknown fields takes 1 tag byte, 1 length
      // byte and 2 data bytes, 4 in all.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.destination_unit_token)
          + ProtoAdapter.STRING.encodedSizeWithTag(2, value.deposit_token)
          + ProtoAdapter.STRING.encodedSizeWithTag(3, value.balance_token)
          + ProtoAdapter.STRING.encodedSizeWithTag(4, value.override_message_type)
          + ProtoAdapter.STRING.encodedSizeWithTag(5, value.override_category_code)
          + ProtoAdapter.STRING.encodedSizeWithTag(6, value.override_product_sub_category)
          + ProtoAdapter.STRING.encodedSizeWithTag(7, value.override_pay_with_square_entry_method)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, CardPayInDetails value) throws IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.destination_unit_token);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.deposit_token);
      ProtoAdapter.STRING.encodeWithTag(writer, 3, value.balance_token);
      ProtoAdapter.STRING.encodeWithTag(writer, 4, value.override_message_type);
      ProtoAdapter.STRING.encodeWithTag(writer, 5, value.override_category_code);
      ProtoAdapter.STRING.encodeWithTag(writer, 6, value.override_product_sub_category);
      ProtoAdapter.STRING.encodeWithTag(writer, 7, value.override_pay_with_square_entry_method);
      // Unknown bytes are written after all known fields exactly as they were read, so their
      // position on the wire may differ from the message that was received.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public CardPayInDetails decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token returned here must be passed to endMessageAndGetUnknownFields after the loop, so
      // the reader leaves this message and returns to the bounds of the enclosing one.
      long token = reader.beginMessage();
      // nextTag returns -1 once this message's bytes are used up; a tag seen twice calls its
      // setter again, so the last value wins.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.destination_unit_token(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.deposit_token(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.balance_token(ProtoAdapter.STRING.decode(reader)); break;
          case 4: builder.override_message_type(ProtoAdapter.STRING.decode(reader)); break;
          case 5: builder.override_category_code(ProtoAdapter.STRING.decode(reader)); break;
          case 6: builder.override_product_sub_category(ProtoAdapter.STRING.decode(reader)); break;
          case 7: builder.override_pay_with_square_entry_method(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            // Unrecognised tags are kept by the reader rather than dropped and come back from
            // endMessageAndGetUnknownFields below.
            reader.readUnknownField(tag);
          }
        }
      }
      // Must run after the loop, since only then has the reader seen every unknown field in this
      // message.
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public CardPayInDetails redact(CardPayInDetails value) {
      // Starts from a full copy, so all seven known strings are kept; only the unknown fields are
      // removed, because none of the known fields is marked for redaction.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
