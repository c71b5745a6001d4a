/*
 * Holds three optional string timestamps for a card payment as an immutable protobuf message, and
 * converts it to and from the wire format. Instances come from the constructors or from Builder,
 * which newBuilder seeds from an existing message. The nested adapter writes tags 1 to 3 and then
 * any unknown bytes; its decode fills a Builder field by field and then calls build. Unknown
 * fields read from the wire stay on the message, so re-encoding preserves them, except after
 * redact, which drops them.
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
 * Timestamps in the lifecycle of a payment made by card.
 */
public final class CardPaymentTimeline extends Message<CardPaymentTimeline, CardPaymentTimeline.Builder> {
  /**
   * Shared codec for this message; each constructor hands it to Message, so serializing an
   * instance goes through it.
   */
  public static final ProtoAdapter<CardPaymentTimeline> ADAPTER = new ProtoAdapter_CardPaymentTimeline();

  private static final long serialVersionUID = 0L;

  /**
   * The constructors never apply these defaults, so a field left unset is null rather than this
   * value.
   */
  public static final String DEFAULT_AUTHORIZED_AT = "";

  public static final String DEFAULT_CAPTURED_AT = "";

  public static final String DEFAULT_VOIDED_AT = "";

  /**
   * The time when the card was authorized.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String authorized_at;

  /**
   * The time when the authorized funds were captured.
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String captured_at;

  /**
   * The time when the authorized funds were voided.
   */
  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String voided_at;

  public CardPaymentTimeline(String authorized_at, String captured_at, String voided_at) {
    this(authorized_at, captured_at, voided_at, ByteString.EMPTY);
  }

  /**
   * Any field may be null; unknownFields holds bytes for tags this class does not recognize, so
   * they survive a decode and encode round trip.
   */
  public CardPaymentTimeline(String authorized_at, String captured_at, String voided_at,
      ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.authorized_at = authorized_at;
    this.captured_at = captured_at;
    this.voided_at = voided_at;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.authorized_at = authorized_at;
    builder.captured_at = captured_at;
    builder.voided_at = voided_at;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof CardPaymentTimeline)) return false;
    CardPaymentTimeline o = (CardPaymentTimeline) other;
    // Unknown bytes take part in equality, so two messages with the same timestamps but different
    // unknown fields are not equal.
    return Internal.equals(unknownFields(), o.unknownFields())
        && Internal.equals(authorized_at, o.authorized_at)
        && Internal.equals(captured_at, o.captured_at)
        && Internal.equals(voided_at, o.voided_at);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, with 0 meaning not yet computed, so a
    // hash that itself comes out as 0 is recomputed on every call; fields are folded in a fixed
    // order with a factor of 37, so reordering these lines changes every hash.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (authorized_at != null ? authorized_at.hashCode() : 0);
      result = result * 37 + (captured_at != null ? captured_at.hashCode() : 0);
      result = result * 37 + (voided_at != null ? voided_at.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Each present field starts with ", " so the replace below can strip the first separator; for
    // example, only authorized_at="X" gives ", authorized_at=X" and then
    // "CardPaymentTimeline{authorized_at=X}", and with every field null the empty buffer becomes
    // "CardPaymentTimeline{}".
    if (authorized_at != null) builder.append(", authorized_at=").append(authorized_at);
    if (captured_at != null) builder.append(", captured_at=").append(captured_at);
    if (voided_at != null) builder.append(", voided_at=").append(voided_at);
    return builder.replace(0, 2, "CardPaymentTimeline{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<CardPaymentTimeline, Builder> {
    public String authorized_at;

    public String captured_at;

    public String voided_at;

    public Builder() {
    }

    /**
     * The time when the card was authorized.
     */
    public Builder authorized_at(String authorized_at) {
      this.authorized_at = authorized_at;
      return this;
    }

    /**
     * The time when the authorized funds were captured.
     */
    public Builder captured_at(String captured_at) {
      this.captured_at = captured_at;
      return this;
    }

    /**
     * The time when the authorized funds were voided.
     */
    public Builder voided_at(String voided_at) {
      this.voided_at = voided_at;
      return this;
    }

    @Override
    public CardPaymentTimeline build() {
      // No field is required, so build never rejects input; buildUnknownFields returns the bytes
      // gathered by addUnknownFields.
      return new CardPaymentTimeline(authorized_at, captured_at, voided_at, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_CardPaymentTimeline extends ProtoAdapter<CardPaymentTimeline> {
    public ProtoAdapter_CardPaymentTimeline() {
      super(FieldEncoding.LENGTH_DELIMITED, CardPaymentTimeline.class);
    }

    @Override
    public int encodedSize(CardPaymentTimeline value) {
      // Must agree with encode byte for byte; a null field counts as zero bytes here, just as
      // encodeWithTag writes nothing for it.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.authorized_at)
          + ProtoAdapter.STRING.encodedSizeWithTag(2, value.captured_at)
          + ProtoAdapter.STRING.encodedSizeWithTag(3, value.voided_at)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, CardPaymentTimeline value) throws IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.authorized_at);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.captured_at);
      ProtoAdapter.STRING.encodeWithTag(writer, 3, value.voided_at);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public CardPaymentTimeline decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message; a repeated tag overwrites the earlier value
      // through its setter, and any other tag is skipped by readUnknownField and kept for
      // endMessageAndGetUnknownFields.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.authorized_at(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.captured_at(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.voided_at(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            reader.readUnknownField(tag);
          }
        }
      }
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public CardPaymentTimeline redact(CardPaymentTimeline value) {
      // No field is marked for redaction, so redacting only removes the unknown fields.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
