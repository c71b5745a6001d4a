/*
 * Holds a bank account's routing number, account-number suffix and account type as an immutable
 * Wire protobuf message with three optional string fields under tags 1 to 3. Instances come from
 * the constructors, from Builder.build(), or from ADAPTER decoding bytes, and newBuilder() copies
 * one back into a Builder for edits. The nested adapter sizes, writes and reads the fields by tag.
 * It carries any unrecognized tags through as unknown fields, which equals and hashCode also take
 * into account.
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

public final class ACHDetails extends Message<ACHDetails, ACHDetails.Builder> {
  /**
   * Single shared adapter passed to every instance's superclass; it handles sizing, encoding,
   * decoding and redaction for this type.
   */
  public static final ProtoAdapter<ACHDetails> ADAPTER = new ProtoAdapter_ACHDetails();

  private static final long serialVersionUID = 0L;

  /**
   * The constructors and build() never apply these defaults, so an unset field stays null rather
   * than becoming an empty string.
   */
  public static final String DEFAULT_ROUTING_NUMBER = "";

  public static final String DEFAULT_ACCOUNT_NUMBER_SUFFIX = "";

  public static final String DEFAULT_ACCOUNT_TYPE = "";

  /**
   * Routing number of the bank account.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String routing_number;

  /**
   * The last few digits of the bank account number.
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String account_number_suffix;

  /**
   * The type of the bank account.
   */
  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String account_type;

  public ACHDetails(String routing_number, String account_number_suffix, String account_type) {
    this(routing_number, account_number_suffix, account_type, ByteString.EMPTY);
  }

  /**
   * Main constructor, which the shorter one and build() both call. Any field may be null, which
   * means the field is absent on the wire.
   */
  public ACHDetails(String routing_number, String account_number_suffix, String account_type,
      ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.routing_number = routing_number;
    this.account_number_suffix = account_number_suffix;
    this.account_type = account_type;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.routing_number = routing_number;
    builder.account_number_suffix = account_number_suffix;
    builder.account_type = account_type;
    // Copies the unknown fields too, so a message rebuilt from this builder still re-encodes the
    // tags it did not recognize.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ACHDetails)) return false;
    ACHDetails o = (ACHDetails) other;
    // Unknown fields take part in equality, so two messages with the same three strings but
    // different unrecognized bytes are unequal; Internal.equals treats two nulls as equal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(routing_number, o.routing_number)
        && Internal.equals(account_number_suffix, o.account_number_suffix)
        && Internal.equals(account_type, o.account_type);
  }

  @Override
  public int hashCode() {
    // The result is cached in the inherited hashCode field, where zero means not yet computed. The
    // first call fills the cache and later calls return it, while a sum that comes out as zero is
    // recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Each step multiplies the running value by 37 and adds the field's hash, using 0 for null,
      // so the order of the fields affects the result.
      result = result * 37 + (routing_number != null ? routing_number.hashCode() : 0);
      result = result * 37 + (account_number_suffix != null ? account_number_suffix.hashCode() : 0);
      result = result * 37 + (account_type != null ? account_type.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Each present field is written with a leading ", "; null fields are left out entirely.
    if (routing_number != null) builder.append(", routing_number=").append(routing_number);
    if (account_number_suffix != null) {
      builder.append(", account_number_suffix=").append(account_number_suffix);
    }
    if (account_type != null) builder.append(", account_type=").append(account_type);
    // Replaces the first two characters, the leading ", ", with the class name. For example, with
    // only routing_number "011" set the result is "ACHDetails{routing_number=011}". With no fields
    // set the buffer is empty and the result is "ACHDetails{}".
    return builder.replace(0, 2, "ACHDetails{").append('}').toString();
  }

  /**
   * Mutable staging area whose setters return this for chaining. build() accepts any mix of nulls
   * because no field is required.
   */
  public static final class Builder extends Message.Builder<ACHDetails, Builder> {
    public String routing_number;

    public String account_number_suffix;

    public String account_type;

    public Builder() {
    }

    /**
     * Routing number of the bank account.
     */
    public Builder routing_number(String routing_number) {
      this.routing_number = routing_number;
      return this;
    }

    /**
     * The last few digits of the bank account number.
     */
    public Builder account_number_suffix(String account_number_suffix) {
      this.account_number_suffix = account_number_suffix;
      return this;
    }

    /**
     * The type of the bank account.
     */
    public Builder account_type(String account_type) {
      this.account_type = account_type;
      return this;
    }

    @Override
    public ACHDetails build() {
      // buildUnknownFields() returns whatever was added through addUnknownFields, either by
      // newBuilder() or by decode.
      return new ACHDetails(routing_number, account_number_suffix, account_type, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_ACHDetails extends ProtoAdapter<ACHDetails> {
    public ProtoAdapter_ACHDetails() {
      super(FieldEncoding.LENGTH_DELIMITED, ACHDetails.class);
    }

    @Override
    public int encodedSize(ACHDetails value) {
      // Adds each tagged field's size to the raw size of the unknown bytes; this total has to
      // agree with what encode writes.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.routing_number)
          + ProtoAdapter.STRING.encodedSizeWithTag(2, value.account_number_suffix)
          + ProtoAdapter.STRING.encodedSizeWithTag(3, value.account_type)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, ACHDetails value) throws IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.routing_number);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.account_number_suffix);
      ProtoAdapter.STRING.encodeWithTag(writer, 3, value.account_type);
      // Unknown fields go after the known ones as raw bytes that already carry their own tags.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public ACHDetails decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message. A tag that repeats overwrites the earlier
      // value because each setter simply replaces the field.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.routing_number(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.account_number_suffix(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.account_type(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            // Skips a tag this type does not define, and the reader keeps its bytes so
            // endMessageAndGetUnknownFields can return them.
            reader.readUnknownField(tag);
          }
        }
      }
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public ACHDetails redact(ACHDetails value) {
      // No field here is marked as redacted, so redaction only drops the unknown fields.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
