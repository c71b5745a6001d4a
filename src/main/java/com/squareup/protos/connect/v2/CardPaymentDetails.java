/*
 * An immutable protobuf message holding the details of one card payment, with a nested Builder for
 * constructing it and a private ProtoAdapter for encoding, decoding and redacting it. Instances
 * are made only through Builder.build(), or through the adapter's decode, which fills a Builder
 * tag by tag. newBuilder() goes the other way, copying every field back out so a changed message
 * can be built from an existing one. The adapter's encodedSize and encode must name the same
 * fields with the same tags, and redact is where pan_fidelius_token, the one field marked
 * redacted, is removed.
 */
package com.squareup.protos.connect.v2;

import com.squareup.protos.connect.v2.resources.Card;

import java.io.IOException;
import java.util.List;

import shadow.com.squareup.wire.FieldEncoding;
import shadow.com.squareup.wire.Message;
import shadow.com.squareup.wire.ProtoAdapter;
import shadow.com.squareup.wire.ProtoReader;
import shadow.com.squareup.wire.ProtoWriter;
import shadow.com.squareup.wire.WireField;
import shadow.com.squareup.wire.internal.Internal;
import shadow.okio.ByteString;

/**
 * All payment-specific details for a card payment
 */
public final class CardPaymentDetails extends Message<CardPaymentDetails, CardPaymentDetails.Builder> {
  /**
   * Shared adapter passed to the Message superclass. Embedded messages of this type are sized,
   * written and read through it.
   */
  public static final ProtoAdapter<CardPaymentDetails> ADAPTER = new ProtoAdapter_CardPaymentDetails();

  private static final long serialVersionUID = 0L;

  public static final String DEFAULT_STATUS = "";

  public static final String DEFAULT_ENTRY_METHOD = "";

  public static final String DEFAULT_CVV_STATUS = "";

  public static final String DEFAULT_AVS_STATUS = "";

  public static final String DEFAULT_AUTH_RESULT_CODE = "";

  public static final String DEFAULT_APPLICATION_IDENTIFIER = "";

  public static final String DEFAULT_APPLICATION_NAME = "";

  public static final String DEFAULT_APPLICATION_CRYPTOGRAM = "";

  public static final String DEFAULT_VERIFICATION_METHOD = "";

  public static final String DEFAULT_VERIFICATION_RESULTS = "";

  public static final String DEFAULT_STATEMENT_DESCRIPTION = "";

  public static final String DEFAULT_PAN_FIDELIUS_TOKEN = "";

  public static final Boolean DEFAULT_REFUND_REQUIRES_CARD_PRESENCE = false;

  @WireField(
      tag = 1,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String status;

  @WireField(
      tag = 2,
      adapter = "com.squareup.protos.connect.v2.resources.Card#ADAPTER"
  )
  public final Card card;

  @WireField(
      tag = 3,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String entry_method;

  @WireField(
      tag = 4,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String cvv_status;

  @WireField(
      tag = 5,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String avs_status;

  @WireField(
      tag = 6,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String auth_result_code;

  @WireField(
      tag = 7,
      label = WireField.Label.REPEATED,
      adapter = "com.squareup.protos.connect.v2.resources.Error#ADAPTER"
  )
  public final List<com.squareup.protos.connect.v2.resources.Error> errors;

  @WireField(
      tag = 8,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String application_identifier;

  @WireField(
      tag = 9,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String application_name;

  @WireField(
      tag = 10,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String application_cryptogram;

  @WireField(
      tag = 11,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String verification_method;

  @WireField(
      tag = 12,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String verification_results;

  @WireField(
      tag = 13,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String statement_description;

  @WireField(
      tag = 14,
      adapter = "com.squareup.protos.connect.v2.DeviceDetails#ADAPTER"
  )
  public final DeviceDetails device_details;

  /**
   * Marked redacted: toString prints a mask in place of its value, and the adapter's redact sets
   * it to null.
   */
  @WireField(
      tag = 15,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#STRING",
      redacted = true
  )
  public final String pan_fidelius_token;

  @WireField(
      tag = 16,
      adapter = "com.squareup.protos.connect.v2.CardPaymentTimeline#ADAPTER"
  )
  public final CardPaymentTimeline card_payment_timeline;

  @WireField(
      tag = 17,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#BOOL"
  )
  public final Boolean refund_requires_card_presence;

  /**
   * Takes each field from the builder as it stands, with no defaults filled in, so any field left
   * unset on the builder stays null here. unknownFields is the raw bytes of tags this class does
   * not know, which encode writes back out.
   */
  public CardPaymentDetails(Builder builder, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.status = builder.status;
    this.card = builder.card;
    this.entry_method = builder.entry_method;
    this.cvv_status = builder.cvv_status;
    this.avs_status = builder.avs_status;
    this.auth_result_code = builder.auth_result_code;
    this.application_identifier = builder.application_identifier;
    this.application_name = builder.application_name;
    this.application_cryptogram = builder.application_cryptogram;
    this.verification_method = builder.verification_method;
    this.verification_results = builder.verification_results;
    this.statement_description = builder.statement_description;
    this.device_details = builder.device_details;
    this.pan_fidelius_token = builder.pan_fidelius_token;
    this.card_payment_timeline = builder.card_payment_timeline;
    this.refund_requires_card_presence = builder.refund_requires_card_presence;
    // errors is the only field passed through Internal.immutableCopyOf. The other fields are
    // assigned directly.
    this.errors = Internal.immutableCopyOf("errors", builder.errors);
  }

  /**
   * Builds a builder holding this message's values, so that build() on the unchanged builder gives
   * a message equal to this one.
   */
  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.status = status;
    builder.card = card;
    builder.entry_method = entry_method;
    builder.cvv_status = cvv_status;
    builder.avs_status = avs_status;
    builder.auth_result_code = auth_result_code;
    builder.application_identifier = application_identifier;
    builder.application_name = application_name;
    builder.application_cryptogram = application_cryptogram;
    builder.verification_method = verification_method;
    builder.verification_results = verification_results;
    builder.statement_description = statement_description;
    builder.device_details = device_details;
    builder.pan_fidelius_token = pan_fidelius_token;
    builder.card_payment_timeline = card_payment_timeline;
    builder.refund_requires_card_presence = refund_requires_card_presence;
    // errors is passed through Internal.copyOf, so the builder does not hold this message's list
    // object.
    builder.errors = Internal.copyOf(errors);
    // Carries the unknown fields over, so a rebuilt message still re-encodes the tags that decode
    // could not place.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    // A reference to itself is equal at once. Any object that is not a CardPaymentDetails, null
    // included, is unequal.
    if (other == this) return true;
    if (!(other instanceof CardPaymentDetails)) return false;
    CardPaymentDetails o = (CardPaymentDetails) other;
    // Unknown fields count toward equality, so two messages with the same known fields but
    // different unknown bytes are not equal. Internal.equals is used for the fields that may be
    // null; errors is compared with List.equals.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(status, o.status)
        && Internal.equals(card, o.card)
        && Internal.equals(entry_method, o.entry_method)
        && Internal.equals(cvv_status, o.cvv_status)
        && Internal.equals(avs_status, o.avs_status)
        && Internal.equals(auth_result_code, o.auth_result_code)
        && Internal.equals(application_identifier, o.application_identifier)
        && Internal.equals(application_name, o.application_name)
        && Internal.equals(application_cryptogram, o.application_cryptogram)
        && Internal.equals(verification_method, o.verification_method)
        && Internal.equals(verification_results, o.verification_results)
        && Internal.equals(statement_description, o.statement_description)
        && Internal.equals(device_details, o.device_details)
        && Internal.equals(pan_fidelius_token, o.pan_fidelius_token)
        && Internal.equals(card_payment_timeline, o.card_payment_timeline)
        && Internal.equals(refund_requires_card_presence, o.refund_requires_card_presence)
        && errors.equals(o.errors);
  }

  @Override
  public int hashCode() {
    // hashCode is a cache field inherited from Message, where 0 means not yet computed. A message
    // whose hash truly comes out as 0 is recomputed on each call, which gives the same result
    // because the fields are final.
    int result = hashCode;
    if (result == 0) {
      // Starts from the unknown fields' hash and folds in each field as result * 37 + fieldHash,
      // with null adding 0. With every field null and errors empty, the result is u * 37^16 +
      // errors.hashCode() in wrapping int arithmetic, where u is the unknown fields' hash.
      result = unknownFields().hashCode();
      result = result * 37 + (status != null ? status.hashCode() : 0);
      result = result * 37 + (card != null ? card.hashCode() : 0);
      result = result * 37 + (entry_method != null ? entry_method.hashCode() : 0);
      result = result * 37 + (cvv_status != null ? cvv_status.hashCode() : 0);
      result = result * 37 + (avs_status != null ? avs_status.hashCode() : 0);
      result = result * 37 + (auth_result_code != null ? auth_result_code.hashCode() : 0);
      result = result * 37 + (application_identifier != null ? application_identifier.hashCode() : 0);
      result = result * 37 + (application_name != null ? application_name.hashCode() : 0);
      result = result * 37 + (application_cryptogram != null ? application_cryptogram.hashCode() : 0);
      result = result * 37 + (verification_method != null ? verification_method.hashCode() : 0);
      result = result * 37 + (verification_results != null ? verification_results.hashCode() : 0);
      result = result * 37 + (statement_description != null ? statement_description.hashCode() : 0);
      result = result * 37 + (device_details != null ? device_details.hashCode() : 0);
      result = result * 37 + (pan_fidelius_token != null ? pan_fidelius_token.hashCode() : 0);
      result = result * 37 + (card_payment_timeline != null ? card_payment_timeline.hashCode() : 0);
      result = result * 37 + (refund_requires_card_presence != null ? refund_requires_card_presence.hashCode() : 0);
      result = result * 37 + errors.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    // Each field that is present appends ", name=value". Null fields and an empty errors list are
    // left out.
    StringBuilder builder = new StringBuilder();
    if (status != null) builder.append(", status=").append(status);
    if (card != null) builder.append(", card=").append(card);
    if (entry_method != null) builder.append(", entry_method=").append(entry_method);
    if (cvv_status != null) builder.append(", cvv_status=").append(cvv_status);
    if (avs_status != null) builder.append(", avs_status=").append(avs_status);
    if (auth_result_code != null) builder.append(", auth_result_code=").append(auth_result_code);
    if (application_identifier != null) builder.append(", application_identifier=").append(application_identifier);
    if (application_name != null) builder.append(", application_name=").append(application_name);
    if (application_cryptogram != null) builder.append(", application_cryptogram=").append(application_cryptogram);
    if (verification_method != null) builder.append(", verification_method=").append(verification_method);
    if (verification_results != null) builder.append(", verification_results=").append(verification_results);
    if (statement_description != null) builder.append(", statement_description=").append(statement_description);
    if (device_details != null) builder.append(", device_details=").append(device_details);
    // Prints a fixed mask, never the token's value, so logging the message does not expose it.
    if (pan_fidelius_token != null) builder.append(", pan_fidelius_token=██");
    if (card_payment_timeline != null) builder.append(", card_payment_timeline=").append(card_payment_timeline);
    if (refund_requires_card_presence != null) builder.append(", refund_requires_card_presence=").append(refund_requires_card_presence);
    if (!errors.isEmpty()) builder.append(", errors=").append(errors);
    // Replaces the leading ", " with the class name and a brace. With only status "A" set, ",
    // status=A" becomes "CardPaymentDetails{status=A}". When nothing is appended, replace on the
    // empty buffer gives "CardPaymentDetails{}".
    return builder.replace(0, 2, "CardPaymentDetails{").append('}').toString();
  }

  /**
   * Mutable holder whose public fields mirror the message. Each setter assigns one field and
   * returns this so calls can be chained, and build() makes an immutable CardPaymentDetails from
   * the current values.
   */
  public static final class Builder extends Message.Builder<CardPaymentDetails, Builder> {
    public String status;

    public Card card;

    public String entry_method;

    public String cvv_status;

    public String avs_status;

    public String auth_result_code;

    public String application_identifier;

    public String application_name;

    public String application_cryptogram;

    public String verification_method;

    public String verification_results;

    public String statement_description;

    public DeviceDetails device_details;

    public String pan_fidelius_token;

    public CardPaymentTimeline card_payment_timeline;

    public Boolean refund_requires_card_presence;

    public List<com.squareup.protos.connect.v2.resources.Error> errors;

    /**
     * errors starts as a mutable empty list, so decode can append each tag 7 entry with errors.add
     * without first calling a setter.
     */
    public Builder() {
      errors = Internal.newMutableList();
    }

    public Builder status(String status) {
      this.status = status;
      return this;
    }

    public Builder card(Card card) {
      this.card = card;
      return this;
    }

    public Builder entry_method(String entry_method) {
      this.entry_method = entry_method;
      return this;
    }

    public Builder cvv_status(String cvv_status) {
      this.cvv_status = cvv_status;
      return this;
    }

    public Builder avs_status(String avs_status) {
      this.avs_status = avs_status;
      return this;
    }

    public Builder auth_result_code(String auth_result_code) {
      this.auth_result_code = auth_result_code;
      return this;
    }

    /**
     * Rejects a list holding null elements through Internal.checkElementsNotNull before storing
     * it. The given list itself is kept, not wrapped.
     */
    public Builder errors(List<com.squareup.protos.connect.v2.resources.Error> errors) {
      Internal.checkElementsNotNull(errors);
      this.errors = errors;
      return this;
    }

    public Builder application_identifier(String application_identifier) {
      this.application_identifier = application_identifier;
      return this;
    }

    public Builder application_name(String application_name) {
      this.application_name = application_name;
      return this;
    }

    public Builder application_cryptogram(String application_cryptogram) {
      this.application_cryptogram = application_cryptogram;
      return this;
    }

    public Builder verification_method(String verification_method) {
      this.verification_method = verification_method;
      return this;
    }

    public Builder verification_results(String verification_results) {
      this.verification_results = verification_results;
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

    public Builder pan_fidelius_token(String pan_fidelius_token) {
      this.pan_fidelius_token = pan_fidelius_token;
      return this;
    }

    public Builder card_payment_timeline(CardPaymentTimeline card_payment_timeline) {
      this.card_payment_timeline = card_payment_timeline;
      return this;
    }

    public Builder refund_requires_card_presence(Boolean refund_requires_card_presence) {
      this.refund_requires_card_presence = refund_requires_card_presence;
      return this;
    }

    /**
     * buildUnknownFields gathers the unknown-field bytes added to this builder, whether carried
     * over by newBuilder or read by decode, and hands them to the constructor.
     */
    @Override
    public CardPaymentDetails build() {
      return new CardPaymentDetails(this, super.buildUnknownFields());
    }
  }

  /**
   * Encodes, sizes, decodes and redacts CardPaymentDetails on the protobuf wire. It reaches nested
   * types only through their own ADAPTER constants.
   */
  private static final class ProtoAdapter_CardPaymentDetails extends ProtoAdapter<CardPaymentDetails> {
    public ProtoAdapter_CardPaymentDetails() {
      // LENGTH_DELIMITED because an embedded message is written as a length prefix followed by its
      // encoded fields.
      super(FieldEncoding.LENGTH_DELIMITED, CardPaymentDetails.class);
    }

    /**
     * Sums the tagged size of each field plus the raw unknown bytes. With Wire, a null field adds
     * nothing, so only the fields that are set count. It must cover the same fields and tags that
     * encode writes, or the length written for an embedded message will not match its bytes.
     */
    @Override
    public int encodedSize(CardPaymentDetails value) {
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.status)
          + Card.ADAPTER.encodedSizeWithTag(2, value.card)
          + ProtoAdapter.STRING.encodedSizeWithTag(3, value.entry_method)
          + ProtoAdapter.STRING.encodedSizeWithTag(4, value.cvv_status)
          + ProtoAdapter.STRING.encodedSizeWithTag(5, value.avs_status)
          + ProtoAdapter.STRING.encodedSizeWithTag(6, value.auth_result_code)
          + ProtoAdapter.STRING.encodedSizeWithTag(8, value.application_identifier)
          + ProtoAdapter.STRING.encodedSizeWithTag(9, value.application_name)
          + ProtoAdapter.STRING.encodedSizeWithTag(10, value.application_cryptogram)
          + ProtoAdapter.STRING.encodedSizeWithTag(11, value.verification_method)
          + ProtoAdapter.STRING.encodedSizeWithTag(12, value.verification_results)
          + ProtoAdapter.STRING.encodedSizeWithTag(13, value.statement_description)
          + DeviceDetails.ADAPTER.encodedSizeWithTag(14, value.device_details)
          + ProtoAdapter.STRING.encodedSizeWithTag(15, value.pan_fidelius_token)
          + CardPaymentTimeline.ADAPTER.encodedSizeWithTag(16, value.card_payment_timeline)
          + ProtoAdapter.BOOL.encodedSizeWithTag(17, value.refund_requires_card_presence)
          + com.squareup.protos.connect.v2.resources.Error.ADAPTER.asRepeated().encodedSizeWithTag(7, value.errors)
          + value.unknownFields().size();
    }

    /**
     * Writes the fields by tag, with errors as tag 7 after tag 17. Decode reads tags in any order,
     * so this ordering does not change the decoded result.
     */
    @Override
    public void encode(ProtoWriter writer, CardPaymentDetails value) throws IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.status);
      Card.ADAPTER.encodeWithTag(writer, 2, value.card);
      ProtoAdapter.STRING.encodeWithTag(writer, 3, value.entry_method);
      ProtoAdapter.STRING.encodeWithTag(writer, 4, value.cvv_status);
      ProtoAdapter.STRING.encodeWithTag(writer, 5, value.avs_status);
      ProtoAdapter.STRING.encodeWithTag(writer, 6, value.auth_result_code);
      ProtoAdapter.STRING.encodeWithTag(writer, 8, value.application_identifier);
      ProtoAdapter.STRING.encodeWithTag(writer, 9, value.application_name);
      ProtoAdapter.STRING.encodeWithTag(writer, 10, value.application_cryptogram);
      ProtoAdapter.STRING.encodeWithTag(writer, 11, value.verification_method);
      ProtoAdapter.STRING.encodeWithTag(writer, 12, value.verification_results);
      ProtoAdapter.STRING.encodeWithTag(writer, 13, value.statement_description);
      DeviceDetails.ADAPTER.encodeWithTag(writer, 14, value.device_details);
      ProtoAdapter.STRING.encodeWithTag(writer, 15, value.pan_fidelius_token);
      CardPaymentTimeline.ADAPTER.encodeWithTag(writer, 16, value.card_payment_timeline);
      ProtoAdapter.BOOL.encodeWithTag(writer, 17, value.refund_requires_card_presence);
      // asRepeated writes one tag 7 entry for each element of the list. An empty list writes
      // nothing.
      com.squareup.protos.connect.v2.resources.Error.ADAPTER.asRepeated().encodeWithTag(writer, 7, value.errors);
      // Unknown fields are written last as the raw bytes they were read as, so tags from a newer
      // schema survive a decode and re-encode.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public CardPaymentDetails decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token from beginMessage marks where this message starts. It must be passed to
      // endMessageAndGetUnknownFields once nextTag returns -1 at the end of the message.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            // Each single-valued tag calls its setter, so if a tag appears twice the last value
            // read wins. For example, tag 1 read as "a" and then "b" leaves status "b".
            builder.status(ProtoAdapter.STRING.decode(reader));
            break;
          }
          case 2: {
            builder.card(Card.ADAPTER.decode(reader));
            break;
          }
          case 3: {
            builder.entry_method(ProtoAdapter.STRING.decode(reader));
            break;
          }
          case 4: {
            builder.cvv_status(ProtoAdapter.STRING.decode(reader));
            break;
          }
          case 5: {
            builder.avs_status(ProtoAdapter.STRING.decode(reader));
            break;
          }
          case 6: {
            builder.auth_result_code(ProtoAdapter.STRING.decode(reader));
            break;
          }
          case 7: {
            // Repeated field: each tag 7 occurrence decodes one Error and adds it to the list,
            // keeping the order in which the entries arrived.
            builder.errors.add(com.squareup.protos.connect.v2.resources.Error.ADAPTER.decode(reader));
            break;
          }
          case 8: {
            builder.application_identifier(ProtoAdapter.STRING.decode(reader));
            break;
          }
          case 9: {
            builder.application_name(ProtoAdapter.STRING.decode(reader));
            break;
          }
          case 10: {
            builder.application_cryptogram(ProtoAdapter.STRING.decode(reader));
            break;
          }
          case 11: {
            builder.verification_method(ProtoAdapter.STRING.decode(reader));
            break;
          }
          case 12: {
            builder.verification_results(ProtoAdapter.STRING.decode(reader));
            break;
          }
          case 13: {
            builder.statement_description(ProtoAdapter.STRING.decode(reader));
            break;
          }
          case 14: {
            builder.device_details(DeviceDetails.ADAPTER.decode(reader));
            break;
          }
          case 15: {
            builder.pan_fidelius_token(ProtoAdapter.STRING.decode(reader));
            break;
          }
          case 16: {
            builder.card_payment_timeline(CardPaymentTimeline.ADAPTER.decode(reader));
            break;
          }
          case 17: {
            builder.refund_requires_card_presence(ProtoAdapter.BOOL.decode(reader));
            break;
          }
          default: {
            // Tags with no case here are read through readUnknownField instead of being dropped,
            // so their bytes can be gathered when the message ends.
            reader.readUnknownField(tag);
          }
        }
      }
      // Attaches the unknown bytes gathered since beginMessage before building, so they end up in
      // the message's unknownFields.
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    /**
     * Returns a copy with sensitive data removed, leaving the original value unchanged because all
     * the work is done on a fresh builder from newBuilder.
     */
    @Override
    public CardPaymentDetails redact(CardPaymentDetails value) {
      Builder builder = value.newBuilder();
      // Nested messages are redacted by their own adapters. The null checks skip absent ones.
      if (builder.card != null) builder.card = Card.ADAPTER.redact(builder.card);
      if (builder.device_details != null) builder.device_details = DeviceDetails.ADAPTER.redact(builder.device_details);
      // The field marked redacted is cleared outright, so toString and encode then leave it out.
      builder.pan_fidelius_token = null;
      if (builder.card_payment_timeline != null) builder.card_payment_timeline = CardPaymentTimeline.ADAPTER.redact(builder.card_payment_timeline);
      // Redacts each Error in the builder's list in place.
      Internal.redactElements(builder.errors, com.squareup.protos.connect.v2.resources.Error.ADAPTER);
      // Unknown fields are dropped because their content cannot be inspected, so they might hold
      // data that should have been redacted.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
