/*
 * Holds one risk evaluation as an immutable Wire protocol-buffer message and converts it to and
 * from the wire format. The message has string status, level, action and created_at fields, a
 * Double score and two repeated string lists. Instances come from the nested Builder, either
 * directly or through ProtoAdapter_RiskEvaluation.decode, which fills a Builder tag by tag and
 * then calls build(). The shared ADAPTER sizes and writes the known fields by tag, then appends
 * any unknown fields captured during decoding so they survive a round trip. newBuilder turns a
 * message back into a Builder for edits, and equals, hashCode and toString cover the same seven
 * fields plus the unknown fields.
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

public final class RiskEvaluation extends Message<RiskEvaluation, RiskEvaluation.Builder> {
  public static final ProtoAdapter<RiskEvaluation> ADAPTER = new ProtoAdapter_RiskEvaluation();

  private static final long serialVersionUID = 0L;

  /**
   * The DEFAULT_ constants are not applied by the constructors or the Builder, so an unset field
   * stays null rather than taking these values.
   */
  public static final String DEFAULT_STATUS = "";

  public static final String DEFAULT_LEVEL = "";

  public static final Double DEFAULT_NUMERIC_SCORE = 0D;

  public static final String DEFAULT_ACTION = "";

  public static final String DEFAULT_CREATED_AT = "";

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String status;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String level;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#DOUBLE"
  )
  public final Double numeric_score;

  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REPEATED
  )
  public final List<String> reasons;

  /**
   * Tag 5 has no field here, so a tag-5 entry in the input goes through the unknown-field branch
   * of decode and is kept only as raw bytes.
   */
  @WireField(
      tag = 6,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REPEATED
  )
  public final List<String> rules_flagged;

  @WireField(
      tag = 7,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String action;

  @WireField(
      tag = 8,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String created_at;

  public RiskEvaluation(String status, String level, Double numeric_score, List<String> reasons,
      List<String> rules_flagged, String action, String created_at) {
    this(status, level, numeric_score, reasons, rules_flagged, action, created_at, ByteString.EMPTY);
  }

  /**
   * Main constructor, which the other constructor calls with ByteString.EMPTY. Scalar fields are
   * stored as given, null included, while both lists pass through Internal.immutableCopyOf before
   * being stored.
   */
  public RiskEvaluation(String status, String level, Double numeric_score, List<String> reasons,
      List<String> rules_flagged, String action, String created_at, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.status = status;
    this.level = level;
    this.numeric_score = numeric_score;
    this.reasons = Internal.immutableCopyOf("reasons", reasons);
    this.rules_flagged = Internal.immutableCopyOf("rules_flagged", rules_flagged);
    this.action = action;
    this.created_at = created_at;
  }

  /**
   * The lists are passed through Internal.copyOf so that edits made through the Builder do not
   * reach this message. The unknown fields are carried over so a rebuilt message encodes them
   * again.
   */
  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.status = status;
    builder.level = level;
    builder.numeric_score = numeric_score;
    builder.reasons = Internal.copyOf(reasons);
    builder.rules_flagged = Internal.copyOf(rules_flagged);
    builder.action = action;
    builder.created_at = created_at;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof RiskEvaluation)) return false;
    RiskEvaluation o = (RiskEvaluation) other;
    // Unknown fields take part in equality, so two messages with the same seven fields but
    // different unrecognised bytes are not equal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(status, o.status)
        && Internal.equals(level, o.level)
        && Internal.equals(numeric_score, o.numeric_score)
        && reasons.equals(o.reasons)
        && rules_flagged.equals(o.rules_flagged)
        && Internal.equals(action, o.action)
        && Internal.equals(created_at, o.created_at);
  }

  @Override
  public int hashCode() {
    // hashCode is a cached field inherited from Message, and 0 means not yet computed, so a
    // message whose hash really is 0 is recomputed on every call. Each field is folded in as
    // result * 37 + h, with null adding 0. The cache stays valid because every field is final.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (status != null ? status.hashCode() : 0);
      result = result * 37 + (level != null ? level.hashCode() : 0);
      result = result * 37 + (numeric_score != null ? numeric_score.hashCode() : 0);
      result = result * 37 + reasons.hashCode();
      result = result * 37 + rules_flagged.hashCode();
      result = result * 37 + (action != null ? action.hashCode() : 0);
      result = result * 37 + (created_at != null ? created_at.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    // Each present field is written with a leading ", ", and replace(0, 2, ...) swaps the first
    // such prefix for the class name. With only status "OK", the text ", status=OK" becomes
    // "RiskEvaluation{status=OK}". When nothing is present the buffer is empty, replace clamps its
    // end to length 0, and the result is "RiskEvaluation{}".
    StringBuilder builder = new StringBuilder();
    if (status != null) builder.append(", status=").append(status);
    if (level != null) builder.append(", level=").append(level);
    if (numeric_score != null) builder.append(", numeric_score=").append(numeric_score);
    if (!reasons.isEmpty()) builder.append(", reasons=").append(reasons);
    if (!rules_flagged.isEmpty()) builder.append(", rules_flagged=").append(rules_flagged);
    if (action != null) builder.append(", action=").append(action);
    if (created_at != null) builder.append(", created_at=").append(created_at);
    return builder.replace(0, 2, "RiskEvaluation{").append('}').toString();
  }

  /**
   * Mutable accumulator for a RiskEvaluation. Its fields are public so that decode can append to
   * the lists directly, and each build() call makes a new message from the current values.
   */
  public static final class Builder extends Message.Builder<RiskEvaluation, Builder> {
    public String status;

    public String level;

    public Double numeric_score;

    public List<String> reasons;

    public List<String> rules_flagged;

    public String action;

    public String created_at;

    public Builder() {
      reasons = Internal.newMutableList();
      rules_flagged = Internal.newMutableList();
    }

    public Builder status(String status) {
      this.status = status;
      return this;
    }

    public Builder level(String level) {
      this.level = level;
      return this;
    }

    public Builder numeric_score(Double numeric_score) {
      this.numeric_score = numeric_score;
      return this;
    }

    /**
     * Stores the caller's list object itself after passing it to Internal.checkElementsNotNull.
     * Changes the caller makes to that list later are still seen here until build() hands the list
     * to the constructor.
     */
    public Builder reasons(List<String> reasons) {
      Internal.checkElementsNotNull(reasons);
      this.reasons = reasons;
      return this;
    }

    public Builder rules_flagged(List<String> rules_flagged) {
      Internal.checkElementsNotNull(rules_flagged);
      this.rules_flagged = rules_flagged;
      return this;
    }

    public Builder action(String action) {
      this.action = action;
      return this;
    }

    public Builder created_at(String created_at) {
      this.created_at = created_at;
      return this;
    }

    @Override
    public RiskEvaluation build() {
      return new RiskEvaluation(status, level, numeric_score, reasons, rules_flagged, action, created_at, super.buildUnknownFields());
    }
  }

  /**
   * Writes fields in the order 1, 2, 3, 4, 6, 7, 8 and reads them back in any order, keeping
   * whatever tags it does not recognise.
   */
  private static final class ProtoAdapter_RiskEvaluation extends ProtoAdapter<RiskEvaluation> {
    public ProtoAdapter_RiskEvaluation() {
      super(FieldEncoding.LENGTH_DELIMITED, RiskEvaluation.class);
    }

    @Override
    public int encodedSize(RiskEvaluation value) {
      // Must agree field for field with encode, because the adapter relies on this size for the
      // LENGTH_DELIMITED form. Adding or removing a field here needs the same change in encode,
      // and the unknown fields add their raw byte length.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.status)
          + ProtoAdapter.STRING.encodedSizeWithTag(2, value.level)
          + ProtoAdapter.DOUBLE.encodedSizeWithTag(3, value.numeric_score)
          + ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(4, value.reasons)
          + ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(6, value.rules_flagged)
          + ProtoAdapter.STRING.encodedSizeWithTag(7, value.action)
          + ProtoAdapter.STRING.encodedSizeWithTag(8, value.created_at)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, RiskEvaluation value) throws IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.status);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.level);
      ProtoAdapter.DOUBLE.encodeWithTag(writer, 3, value.numeric_score);
      ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 4, value.reasons);
      ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 6, value.rules_flagged);
      ProtoAdapter.STRING.encodeWithTag(writer, 7, value.action);
      ProtoAdapter.STRING.encodeWithTag(writer, 8, value.created_at);
      // Unknown bytes always go last, after the known fields, so after a decode and encode they
      // end up at the end whatever their position in the original input.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public RiskEvaluation decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message. The scalar setters overwrite, so when a tag
      // repeats the last value wins, while tags 4 and 6 append one string per occurrence.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.status(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.level(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.numeric_score(ProtoAdapter.DOUBLE.decode(reader)); break;
          case 4: builder.reasons.add(ProtoAdapter.STRING.decode(reader)); break;
          case 6: builder.rules_flagged.add(ProtoAdapter.STRING.decode(reader)); break;
          case 7: builder.action(ProtoAdapter.STRING.decode(reader)); break;
          case 8: builder.created_at(ProtoAdapter.STRING.decode(reader)); break;
          // Any other tag, tag 5 included, is read past and recorded by the reader, then attached
          // to the Builder after the loop ends.
          default: {
            reader.readUnknownField(tag);
          }
        }
      }
      // The token from beginMessage ties this call to the same message, which closes its bounds
      // and returns the bytes gathered by readUnknownField.
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public RiskEvaluation redact(RiskEvaluation value) {
      // Redaction here keeps every known field unchanged and only drops the unknown fields.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
