/*
 * Represents an order action as an immutable Wire protobuf message, with an enum type at tag 1 and
 * a boolean at tag 2. The nested adapter works in both directions: decode fills a Builder tag by
 * tag and build() creates the message, while encode reads the message fields. Unknown tags and
 * enum numbers it does not define are kept as raw unknown-field bytes, so they survive a decode
 * and re-encode and count in equality and hashing.
 */
package com.squareup.ordersfe;

import java.io.IOException;

import com.squareup.wire.EnumAdapter;
import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireEnum;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;
import okio.ByteString;

public final class Action extends Message<Action, Action.Builder> {
  public static final ProtoAdapter<Action> ADAPTER = new ProtoAdapter_Action();

  private static final long serialVersionUID = 0L;

  /**
   * These defaults are only published constants: build() passes fields through unchanged, so a
   * field missing from the bytes stays null rather than taking this value.
   */
  public static final Type DEFAULT_TYPE = Type.DO_NOT_USE;

  public static final Boolean DEFAULT_CAN_APPLY_TO_LINE_ITEMS = false;

  @WireField(
      tag = 1,
      adapter = "com.squareup.ordersfe.Action$Type#ADAPTER"
  )
  public final Type type;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL"
  )
  public final Boolean can_apply_to_line_items;

  public Action(Type type, Boolean can_apply_to_line_items) {
    this(type, can_apply_to_line_items, ByteString.EMPTY);
  }

  /**
   * Takes the raw unknown-field bytes so a decoded message can write back tags it did not
   * recognize; the two-argument form passes empty bytes.
   */
  public Action(Type type, Boolean can_apply_to_line_items, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.type = type;
    this.can_apply_to_line_items = can_apply_to_line_items;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.type = type;
    builder.can_apply_to_line_items = can_apply_to_line_items;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  /**
   * Unknown fields are compared too, so two messages with the same type and flag but different
   * unrecognized bytes are not equal.
   */
  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Action)) return false;
    Action o = (Action) other;
    return Internal.equals(unknownFields(), o.unknownFields())
        && Internal.equals(type, o.type)
        && Internal.equals(can_apply_to_line_items, o.can_apply_to_line_items);
  }

  /**
   * Caches the result in the inherited hashCode field; each step multiplies by 37 and adds the
   * next field's hash, with a null adding 0. If the final sum is 0, it is recomputed on every
   * call.
   */
  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (type != null ? type.hashCode() : 0);
      result = result * 37 + (can_apply_to_line_items != null ? can_apply_to_line_items.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  /**
   * Each non-null field adds a leading comma and space, and replace(0, 2, ...) swaps the first one
   * for the class prefix, so only type=CANCEL gives Action{type=CANCEL}; with both null the empty
   * buffer becomes Action{}.
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (type != null) builder.append(", type=").append(type);
    if (can_apply_to_line_items != null) builder.append(", can_apply_to_line_items=").append(can_apply_to_line_items);
    return builder.replace(0, 2, "Action{").append('}').toString();
  }

  public enum Type implements WireEnum {
    DO_NOT_USE(0),

    MARK_IN_PROGRESS(1),

    MARK_READY(2),

    MARK_PICKED_UP(3),

    MARK_SHIPPED(4),

    CANCEL(5),

    COMPLETE(6);

    public static final ProtoAdapter<Type> ADAPTER = new ProtoAdapter_Type();

    private final int value;

    private Type(int value) {
      this.value = value;
    }

    /**
     * Return the constant for {@code value} or null.
     */
    public static Type fromValue(int value) {
      // Maps wire numbers 0 through 6 to constants; any other number, say 9, returns null, which
      // the enum adapter turns into EnumConstantNotFoundException during decode.
      switch (value) {
        case 0: return DO_NOT_USE;
        case 1: return MARK_IN_PROGRESS;
        case 2: return MARK_READY;
        case 3: return MARK_PICKED_UP;
        case 4: return MARK_SHIPPED;
        case 5: return CANCEL;
        case 6: return COMPLETE;
        default: return null;
      }
    }

    @Override
    public int getValue() {
      return value;
    }

    private static final class ProtoAdapter_Type extends EnumAdapter<Type> {
      ProtoAdapter_Type() {
        super(Type.class);
      }

      @Override
      protected Type fromValue(int value) {
        return Type.fromValue(value);
      }
    }
  }

  public static final class Builder extends Message.Builder<Action, Builder> {
    public Type type;

    public Boolean can_apply_to_line_items;

    public Builder() {
    }

    public Builder type(Type type) {
      this.type = type;
      return this;
    }

    public Builder can_apply_to_line_items(Boolean can_apply_to_line_items) {
      this.can_apply_to_line_items = can_apply_to_line_items;
      return this;
    }

    @Override
    public Action build() {
      return new Action(type, can_apply_to_line_items, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Action extends ProtoAdapter<Action> {
    public ProtoAdapter_Action() {
      super(FieldEncoding.LENGTH_DELIMITED, Action.class);
    }

    @Override
    public int encodedSize(Action value) {
      // A null field adds no bytes, and the stored unknown-field bytes count as they are, which
      // matches what encode writes.
      return Type.ADAPTER.encodedSizeWithTag(1, value.type)
          + ProtoAdapter.BOOL.encodedSizeWithTag(2, value.can_apply_to_line_items)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Action value) throws IOException {
      Type.ADAPTER.encodeWithTag(writer, 1, value.type);
      ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.can_apply_to_line_items);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Action decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message; if a tag appears twice, the builder setter
      // overwrites the earlier value.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            try {
              builder.type(Type.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 2: builder.can_apply_to_line_items(ProtoAdapter.BOOL.decode(reader)); break;
          default: {
            reader.readUnknownField(tag);
          }
        }
      }
      // Appends the bytes of skipped tags collected by the reader; these come after any enum
      // numbers saved in the catch above.
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public Action redact(Action value) {
      // Redaction here only drops unknown fields; type and the flag are copied unchanged.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
