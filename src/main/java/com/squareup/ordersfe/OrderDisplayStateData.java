/*
 * Carries how an order is shown: a display-state enum at tag 1 and two strings at tags 2 and 3, as
 * an immutable Wire message with a builder and a binary adapter. Decoding walks the tags into a
 * Builder, and build() creates the message together with any unknown-field bytes; encoding writes
 * the three fields in tag order and then those bytes. Enum numbers that OrderDisplayState does not
 * define are kept as unknown fields instead of causing a failure.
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

public final class OrderDisplayStateData extends Message<OrderDisplayStateData, OrderDisplayStateData.Builder> {
  public static final ProtoAdapter<OrderDisplayStateData> ADAPTER = new ProtoAdapter_OrderDisplayStateData();

  private static final long serialVersionUID = 0L;

  /**
   * None of these defaults is applied by build(); a field missing from the input decodes to null,
   * which is not the same as the empty-string defaults.
   */
  public static final OrderDisplayState DEFAULT_STATE = OrderDisplayState.DO_NOT_USE;

  public static final String DEFAULT_DISPLAY_NAME = "";

  public static final String DEFAULT_OVERDUE_AT = "";

  @WireField(
      tag = 1,
      adapter = "com.squareup.ordersfe.OrderDisplayStateData$OrderDisplayState#ADAPTER"
  )
  public final OrderDisplayState state;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String display_name;

  /**
   * Stored as a plain string; nothing here parses or checks its format.
   */
  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String overdue_at;

  public OrderDisplayStateData(OrderDisplayState state, String display_name, String overdue_at) {
    this(state, display_name, overdue_at, ByteString.EMPTY);
  }

  /**
   * Used by build() to attach unknown bytes gathered during decode; the three-argument form passes
   * empty bytes.
   */
  public OrderDisplayStateData(OrderDisplayState state, String display_name, String overdue_at,
      ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.state = state;
    this.display_name = display_name;
    this.overdue_at = overdue_at;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.state = state;
    builder.display_name = display_name;
    builder.overdue_at = overdue_at;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof OrderDisplayStateData)) return false;
    OrderDisplayStateData o = (OrderDisplayStateData) other;
    // All three fields and the unknown bytes must match; Internal.equals compares by content and
    // treats two nulls as equal.
    return Internal.equals(unknownFields(), o.unknownFields())
        && Internal.equals(state, o.state)
        && Internal.equals(display_name, o.display_name)
        && Internal.equals(overdue_at, o.overdue_at);
  }

  @Override
  public int hashCode() {
    // With state READY and both strings null, the result is (unknownHash*37 +
    // READY.hashCode())*37*37, since each null adds 0; an enum's hash is identity-based, so the
    // value can differ between runs.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (state != null ? state.hashCode() : 0);
      result = result * 37 + (display_name != null ? display_name.hashCode() : 0);
      result = result * 37 + (overdue_at != null ? overdue_at.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Null fields are left out, and the leading comma and space of the first one present are
    // replaced by the class prefix, so only display_name=Pickup yields
    // OrderDisplayStateData{display_name=Pickup}.
    if (state != null) builder.append(", state=").append(state);
    if (display_name != null) builder.append(", display_name=").append(display_name);
    if (overdue_at != null) builder.append(", overdue_at=").append(overdue_at);
    return builder.replace(0, 2, "OrderDisplayStateData{").append('}').toString();
  }

  public enum OrderDisplayState implements WireEnum {
    DO_NOT_USE(0),

    NEW(1),

    IN_PROGRESS(2),

    READY(3),

    UPCOMING(4),

    CANCELED(5),

    COMPLETED(6);

    public static final ProtoAdapter<OrderDisplayState> ADAPTER = new ProtoAdapter_OrderDisplayState();

    private final int value;

    private OrderDisplayState(int value) {
      this.value = value;
    }

    /**
     * Return the constant for {@code value} or null.
     */
    public static OrderDisplayState fromValue(int value) {
      // Values 0 through 6 map to constants; anything else, for example 7, yields null, which the
      // enum adapter reports as EnumConstantNotFoundException.
      switch (value) {
        case 0: return DO_NOT_USE;
        case 1: return NEW;
        case 2: return IN_PROGRESS;
        case 3: return READY;
        case 4: return UPCOMING;
        case 5: return CANCELED;
        case 6: return COMPLETED;
        default: return null;
      }
    }

    @Override
    public int getValue() {
      return value;
    }

    private static final class ProtoAdapter_OrderDisplayState extends EnumAdapter<OrderDisplayState> {
      ProtoAdapter_OrderDisplayState() {
        super(OrderDisplayState.class);
      }

      @Override
      protected OrderDisplayState fromValue(int value) {
        return OrderDisplayState.fromValue(value);
      }
    }
  }

  public static final class Builder extends Message.Builder<OrderDisplayStateData, Builder> {
    public OrderDisplayState state;

    public String display_name;

    public String overdue_at;

    public Builder() {
    }

    public Builder state(OrderDisplayState state) {
      this.state = state;
      return this;
    }

    public Builder display_name(String display_name) {
      this.display_name = display_name;
      return this;
    }

    public Builder overdue_at(String overdue_at) {
      this.overdue_at = overdue_at;
      return this;
    }

    @Override
    public OrderDisplayStateData build() {
      // No field is required; anything the builder never set stays null in the message.
      return new OrderDisplayStateData(state, display_name, overdue_at, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_OrderDisplayStateData extends ProtoAdapter<OrderDisplayStateData> {
    public ProtoAdapter_OrderDisplayStateData() {
      super(FieldEncoding.LENGTH_DELIMITED, OrderDisplayStateData.class);
    }

    @Override
    public int encodedSize(OrderDisplayStateData value) {
      // Null fields add no bytes, and the unknown-field bytes are added unchanged, which matches
      // encode.
      return OrderDisplayState.ADAPTER.encodedSizeWithTag(1, value.state)
          + ProtoAdapter.STRING.encodedSizeWithTag(2, value.display_name)
          + ProtoAdapter.STRING.encodedSizeWithTag(3, value.overdue_at)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, OrderDisplayStateData value) throws IOException {
      OrderDisplayState.ADAPTER.encodeWithTag(writer, 1, value.state);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.display_name);
      ProtoAdapter.STRING.encodeWithTag(writer, 3, value.overdue_at);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public OrderDisplayStateData decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Reads tags until nextTag returns -1; a repeated tag overwrites the earlier value through
      // the builder setter.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            try {
              builder.state(OrderDisplayState.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              // Keeps the unrecognized state number as a varint under tag 1 so that re-encoding
              // writes it back and the rest of the message still decodes.
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 2: builder.display_name(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.overdue_at(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            // The reader buffers this skipped field so it can be handed back after the loop.
            reader.readUnknownField(tag);
          }
        }
      }
      // These reader-collected bytes come after any unknown state numbers added in the catch
      // above.
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public OrderDisplayStateData redact(OrderDisplayStateData value) {
      // Redaction here only drops unknown fields; state and both strings are kept as they are.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
