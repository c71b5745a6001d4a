/*
 * Holds tipping settings as an immutable Wire message of three Boolean flags and a repeated list
 * of int32 percentages, and converts it to and from the protocol-buffer format through the shared
 * ADAPTER. Decoding fills a Builder tag by tag and builds the message, while encoding writes the
 * known fields and then any unknown fields kept from decoding. Field tags do not follow
 * declaration order: allow_tipping is tag 4, the other two flags are 1 and 2, and the percentages
 * are 3, so encode writes tags in the order 4, 1, 2, 3. newBuilder returns an editable copy, and
 * equals, hashCode and toString cover the four fields plus the unknown fields.
 */
package com.squareup.protos.connect.v2;

import java.io.IOException;
import java.util.List;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;
import okio.ByteString;

public final class TipSettings extends Message<TipSettings, TipSettings.Builder> {
  public static final ProtoAdapter<TipSettings> ADAPTER = new ProtoAdapter_TipSettings();

  private static final long serialVersionUID = 0L;

  /**
   * The constructors and the Builder never substitute these false defaults. An unset flag stays
   * null, which toString leaves out and hashCode counts as 0.
   */
  public static final Boolean DEFAULT_ALLOW_TIPPING = false;

  public static final Boolean DEFAULT_SEPARATE_TIP_SCREEN = false;

  public static final Boolean DEFAULT_CUSTOM_TIP_FIELD = false;

  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL"
  )
  public final Boolean allow_tipping;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL"
  )
  public final Boolean separate_tip_screen;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL"
  )
  public final Boolean custom_tip_field;

  /**
   * Each element is an int32, and decode appends one value for each tag-3 entry it reads, so the
   * list keeps the order in which the entries appear in the input.
   */
  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#INT32",
      label = WireField.Label.REPEATED
  )
  public final List<Integer> tip_percentages;

  public TipSettings(Boolean allow_tipping, Boolean separate_tip_screen, Boolean custom_tip_field,
      List<Integer> tip_percentages) {
    this(allow_tipping, separate_tip_screen, custom_tip_field, tip_percentages, ByteString.EMPTY);
  }

  /**
   * Main constructor, which the four-argument form calls with ByteString.EMPTY. The flags are
   * stored as given, null included, and the list passes through Internal.immutableCopyOf.
   */
  public TipSettings(Boolean allow_tipping, Boolean separate_tip_screen, Boolean custom_tip_field,
      List<Integer> tip_percentages, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.allow_tipping = allow_tipping;
    this.separate_tip_screen = separate_tip_screen;
    this.custom_tip_field = custom_tip_field;
    this.tip_percentages = Internal.immutableCopyOf("tip_percentages", tip_percentages);
  }

  /**
   * The percentage list passes through Internal.copyOf so that Builder edits stay separate from
   * this message, and the unknown fields are carried over for re-encoding.
   */
  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.allow_tipping = allow_tipping;
    builder.separate_tip_screen = separate_tip_screen;
    builder.custom_tip_field = custom_tip_field;
    builder.tip_percentages = Internal.copyOf(tip_percentages);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof TipSettings)) return false;
    TipSettings o = (TipSettings) other;
    // Null and false are different values here, so a message with allow_tipping unset is not equal
    // to one with it set to false.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(allow_tipping, o.allow_tipping)
        && Internal.equals(separate_tip_screen, o.separate_tip_screen)
        && Internal.equals(custom_tip_field, o.custom_tip_field)
        && tip_percentages.equals(o.tip_percentages);
  }

  @Override
  public int hashCode() {
    // Computed once and cached in the inherited hashCode field, with 0 meaning not yet computed. A
    // null flag adds 0, while Java's Boolean.hashCode gives 1231 for true and 1237 for false, so
    // unset, true and false all hash differently.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (allow_tipping != null ? allow_tipping.hashCode() : 0);
      result = result * 37 + (separate_tip_screen != null ? separate_tip_screen.hashCode() : 0);
      result = result * 37 + (custom_tip_field != null ? custom_tip_field.hashCode() : 0);
      result = result * 37 + tip_percentages.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    // Present fields get a ", " prefix that replace(0, 2, ...) swaps for the class name. With
    // allow_tipping true and percentages 15 and 20, the result is "TipSettings{allow_tipping=true,
    // tip_percentages=[15, 20]}".
    StringBuilder builder = new StringBuilder();
    if (allow_tipping != null) builder.append(", allow_tipping=").append(allow_tipping);
    if (separate_tip_screen != null) builder.append(", separate_tip_screen=").append(separate_tip_screen);
    if (custom_tip_field != null) builder.append(", custom_tip_field=").append(custom_tip_field);
    if (!tip_percentages.isEmpty()) builder.append(", tip_percentages=").append(tip_percentages);
    return builder.replace(0, 2, "TipSettings{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<TipSettings, Builder> {
    public Boolean allow_tipping;

    public Boolean separate_tip_screen;

    public Boolean custom_tip_field;

    public List<Integer> tip_percentages;

    public Builder() {
      tip_percentages = Internal.newMutableList();
    }

    public Builder allow_tipping(Boolean allow_tipping) {
      this.allow_tipping = allow_tipping;
      return this;
    }

    public Builder separate_tip_screen(Boolean separate_tip_screen) {
      this.separate_tip_screen = separate_tip_screen;
      return this;
    }

    public Builder custom_tip_field(Boolean custom_tip_field) {
      this.custom_tip_field = custom_tip_field;
      return this;
    }

    /**
     * Keeps the caller's list object itself after passing it to Internal.checkElementsNotNull, so
     * the caller's later changes to it are seen until build() runs.
     */
    public Builder tip_percentages(List<Integer> tip_percentages) {
      Internal.checkElementsNotNull(tip_percentages);
      this.tip_percentages = tip_percentages;
      return this;
    }

    @Override
    public TipSettings build() {
      return new TipSettings(allow_tipping, separate_tip_screen, custom_tip_field, tip_percentages, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_TipSettings extends ProtoAdapter<TipSettings> {
    public ProtoAdapter_TipSettings() {
      super(FieldEncoding.LENGTH_DELIMITED, TipSettings.class);
    }

    @Override
    public int encodedSize(TipSettings value) {
      // Must agree with encode field for field. The repeated adapter sizes the percentages under
      // tag 3, and the unknown fields add their raw byte count.
      return ProtoAdapter.BOOL.encodedSizeWithTag(4, value.allow_tipping)
          + ProtoAdapter.BOOL.encodedSizeWithTag(1, value.separate_tip_screen)
          + ProtoAdapter.BOOL.encodedSizeWithTag(2, value.custom_tip_field)
          + ProtoAdapter.INT32.asRepeated().encodedSizeWithTag(3, value.tip_percentages)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, TipSettings value) throws IOException {
      // Fields are written in declaration order, so tag 4 comes before tags 1 to 3 in the output.
      // The decode below accepts tags in any order, so that order does not matter there.
      ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.allow_tipping);
      ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.separate_tip_screen);
      ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.custom_tip_field);
      ProtoAdapter.INT32.asRepeated().encodeWithTag(writer, 3, value.tip_percentages);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public TipSettings decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of the message. A repeated flag tag overwrites the earlier
      // value, while each tag-3 entry adds one more percentage.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 4: builder.allow_tipping(ProtoAdapter.BOOL.decode(reader)); break;
          case 1: builder.separate_tip_screen(ProtoAdapter.BOOL.decode(reader)); break;
          case 2: builder.custom_tip_field(ProtoAdapter.BOOL.decode(reader)); break;
          case 3: builder.tip_percentages.add(ProtoAdapter.INT32.decode(reader)); break;
          // Unrecognised tags are read past and recorded by the reader, then attached to the
          // Builder once the loop ends.
          default: {
            reader.readUnknownField(tag);
          }
        }
      }
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public TipSettings redact(TipSettings value) {
      // Redaction keeps all four known fields unchanged and only drops the unknown fields.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
