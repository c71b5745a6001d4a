/*
 * Immutable protobuf message holding two optional booleans, written as field tags 1 and 2, plus
 * any fields the parser did not recognize. ADAPTER serializes and parses it, and CREATOR is built
 * from that same adapter, so parceling also goes through it. Builder is the only mutable form:
 * newBuilder copies an instance out and build makes a new one. populateDefaults and overlay both
 * start from such a copy, and return this unchanged when nothing would differ.
 */
package com.squareup.server.account.status;

import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.io.IOException;

import shadow.com.squareup.wire.AndroidMessage;
import shadow.com.squareup.wire.FieldEncoding;
import shadow.com.squareup.wire.Message;
import shadow.com.squareup.wire.ProtoAdapter;
import shadow.com.squareup.wire.ProtoReader;
import shadow.com.squareup.wire.ProtoWriter;
import shadow.com.squareup.wire.WireField;
import shadow.com.squareup.wire.internal.Internal;
import shadow.com.squareup.wired.OverlaysMessage;
import shadow.com.squareup.wired.PopulatesDefaults;
import shadow.okio.ByteString;

public final class Tutorial extends AndroidMessage<Tutorial, Tutorial.Builder> implements
    PopulatesDefaults<Tutorial>, OverlaysMessage<Tutorial> {
  private static final long serialVersionUID = 0L;

  public static final ProtoAdapter<Tutorial> ADAPTER = new ProtoAdapter_Tutorial();

  public static final Parcelable.Creator<Tutorial> CREATOR = AndroidMessage.newCreator(ADAPTER);

  public static final Boolean DEFAULT_SHOW_PAYMENT_TUTORIAL = false;

  /**
   * Both defaults are false; the item default is the same boxed object as the payment one, so
   * changing the payment initializer changes both.
   */
  public static final Boolean DEFAULT_SHOW_ITEM_TUTORIAL = DEFAULT_SHOW_PAYMENT_TUTORIAL;

  @WireField(
      tag = 1,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#BOOL"
  )
  @Nullable
  public final Boolean show_payment_tutorial;

  @WireField(
      tag = 2,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#BOOL"
  )
  @Nullable
  public final Boolean show_item_tutorial;

  public Tutorial(@Nullable Boolean show_payment_tutorial, @Nullable Boolean show_item_tutorial) {
    this(show_payment_tutorial, show_item_tutorial, ByteString.EMPTY);
  }

  /**
   * Unknown fields given here are written back out by encode and take part in equals and hashCode;
   * the two-argument constructor passes an empty ByteString.
   */
  public Tutorial(@Nullable Boolean show_payment_tutorial, @Nullable Boolean show_item_tutorial,
      ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.show_payment_tutorial = show_payment_tutorial;
    this.show_item_tutorial = show_item_tutorial;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.show_payment_tutorial = show_payment_tutorial;
    builder.show_item_tutorial = show_item_tutorial;
    // Unknown fields are copied too, so a message rebuilt from this builder keeps fields that were
    // read but not parsed.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Tutorial)) return false;
    Tutorial o = (Tutorial) other;
    // Unknown fields are compared as well, so two messages with equal booleans but different
    // unread fields are not equal.
    return Internal.equals(unknownFields(), o.unknownFields())
        && Internal.equals(show_payment_tutorial, o.show_payment_tutorial)
        && Internal.equals(show_item_tutorial, o.show_item_tutorial);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, with 0 meaning not yet computed; a
    // message whose hash really is 0 recomputes it on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Example: with unknown-field hash u, payment true and item null, the result is
      // (u*37+1231)*37+0, since Boolean.TRUE hashes to 1231 and null adds 0.
      result = result * 37 + (show_payment_tutorial != null ? show_payment_tutorial.hashCode() : 0);
      result = result * 37 + (show_item_tutorial != null ? show_item_tutorial.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (show_payment_tutorial != null) builder.append(", show_payment_tutorial=").append(show_payment_tutorial);
    if (show_item_tutorial != null) builder.append(", show_item_tutorial=").append(show_item_tutorial);
    // Each present field is prefixed with ", ", so replacing the first two characters turns the
    // leading separator into "Tutorial{"; with both fields null the builder is empty and the
    // result is just "Tutorial{}".
    return builder.replace(0, 2, "Tutorial{").append('}').toString();
  }

  @Override
  public Tutorial populateDefaults() {
    // requireBuilder creates the builder only once a null field is found, so a fully set message
    // returns itself without allocating; payment true and item null yields a copy with item false.
    Builder builder = null;
    if (show_payment_tutorial == null) {
      builder = requireBuilder(builder).show_payment_tutorial(DEFAULT_SHOW_PAYMENT_TUTORIAL);
    }

    if (show_item_tutorial == null) {
      builder = requireBuilder(builder).show_item_tutorial(DEFAULT_SHOW_ITEM_TUTORIAL);
    }

    return builder == null ? this : builder.build();
  }

  @Override
  public Tutorial overlay(Tutorial overlays) {
    Builder builder = null;
    if (overlays.show_payment_tutorial != null) {
      builder = requireBuilder(builder).show_payment_tutorial(overlays.show_payment_tutorial);
    }

    if (overlays.show_item_tutorial != null) {
      builder = requireBuilder(builder).show_item_tutorial(overlays.show_item_tutorial);
    }

    return builder == null ? this : builder.build();
  }

  private Builder requireBuilder(Builder builder) {
    return builder == null ? newBuilder() : builder;
  }

  public static final class Builder extends Message.Builder<Tutorial, Builder> {
    public Boolean show_payment_tutorial;

    public Boolean show_item_tutorial;

    public Builder() {
    }

    public Builder show_payment_tutorial(Boolean show_payment_tutorial) {
      this.show_payment_tutorial = show_payment_tutorial;
      return this;
    }

    public Builder show_item_tutorial(Boolean show_item_tutorial) {
      this.show_item_tutorial = show_item_tutorial;
      return this;
    }

    @Override
    public Tutorial build() {
      return new Tutorial(show_payment_tutorial, show_item_tutorial, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Tutorial extends ProtoAdapter<Tutorial> {
    ProtoAdapter_Tutorial() {
      super(FieldEncoding.LENGTH_DELIMITED, Tutorial.class);
    }

    @Override
    public int encodedSize(Tutorial value) {
      // Null fields add nothing; with both set to true each field costs one tag byte and one value
      // byte, giving 4 plus the unknown-field bytes.
      return ProtoAdapter.BOOL.encodedSizeWithTag(1, value.show_payment_tutorial)
          + ProtoAdapter.BOOL.encodedSizeWithTag(2, value.show_item_tutorial)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Tutorial value) throws IOException {
      ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.show_payment_tutorial);
      ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.show_item_tutorial);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Tutorial decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of the message; unmatched tags are kept by readUnknownField
      // and attached after the loop, and a repeated tag overwrites the earlier value.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.show_payment_tutorial(ProtoAdapter.BOOL.decode(reader)); break;
          case 2: builder.show_item_tutorial(ProtoAdapter.BOOL.decode(reader)); break;
          default: {
            reader.readUnknownField(tag);
          }
        }
      }
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public Tutorial redact(Tutorial value) {
      Builder builder = value.newBuilder();
      // Redaction only drops unknown fields; both boolean values are kept.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
