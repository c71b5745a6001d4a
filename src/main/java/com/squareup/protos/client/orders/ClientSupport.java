/*
 * Holds three repeated enum lists describing what a client supports, and converts them to and from
 * protobuf bytes with Wire. The builder collects mutable lists, build() freezes them into an
 * immutable message, and newBuilder() goes the other way by copying them back out. The nested
 * adapter encodes the lists under tags 1, 2 and 3 followed by any unknown bytes. Decoding feeds a
 * fresh builder, so enum numbers with no matching constant are kept as unknown fields instead of
 * being dropped.
 */
package com.squareup.protos.client.orders;

import java.io.IOException;
import java.util.List;

import shadow.com.squareup.wire.EnumAdapter;
import shadow.com.squareup.wire.FieldEncoding;
import shadow.com.squareup.wire.Message;
import shadow.com.squareup.wire.ProtoAdapter;
import shadow.com.squareup.wire.ProtoReader;
import shadow.com.squareup.wire.ProtoWriter;
import shadow.com.squareup.wire.WireEnum;
import shadow.com.squareup.wire.WireField;
import shadow.com.squareup.wire.internal.Internal;
import shadow.okio.ByteString;

/**
 * Describes the order features, groups and actions a client supports.
 */
public final class ClientSupport extends Message<ClientSupport, ClientSupport.Builder> {
  /**
   * Adapter for reading and writing this message; the constructor also hands it to the Message
   * base class.
   */
  public static final ProtoAdapter<ClientSupport> ADAPTER = new ProtoAdapter_ClientSupport();

  private static final long serialVersionUID = 0L;

  @WireField(
      tag = 1,
      adapter = "com.squareup.protos.client.orders.ClientSupport$Feature#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<Feature> supported_features;

  @WireField(
      tag = 2,
      adapter = "com.squareup.protos.client.orders.OrderGroup#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<OrderGroup> supported_groups;

  @WireField(
      tag = 3,
      adapter = "com.squareup.protos.client.orders.Action$Type#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<Action.Type> supported_actions;

  public ClientSupport(List<Feature> supported_features, List<OrderGroup> supported_groups, List<Action.Type> supported_actions) {
    this(supported_features, supported_groups, supported_actions, ByteString.EMPTY);
  }

  /**
   * Lists are copied into immutable lists here, so later edits to a builder's lists do not leak
   * into a built message.
   */
  public ClientSupport(List<Feature> supported_features, List<OrderGroup> supported_groups, List<Action.Type> supported_actions, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.supported_features = Internal.immutableCopyOf("supported_features", supported_features);
    this.supported_groups = Internal.immutableCopyOf("supported_groups", supported_groups);
    this.supported_actions = Internal.immutableCopyOf("supported_actions", supported_actions);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    // Mutable copies let the caller add to the builder without touching this immutable message.
    builder.supported_features = Internal.copyOf(this.supported_features);
    builder.supported_groups = Internal.copyOf(this.supported_groups);
    builder.supported_actions = Internal.copyOf(this.supported_actions);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ClientSupport)) return false;
    ClientSupport o = (ClientSupport) other;
    // Lists compare element by element in order, so the same features in a different order make
    // two messages unequal.
    return unknownFields().equals(o.unknownFields())
        && this.supported_features.equals(o.supported_features)
        && this.supported_groups.equals(o.supported_groups)
        && this.supported_actions.equals(o.supported_actions);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, with 0 meaning not yet computed; a
    // message whose hash really is 0 simply recomputes it on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + this.supported_features.hashCode();
      result = result * 37 + this.supported_groups.hashCode();
      result = result * 37 + this.supported_actions.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (!supported_features.isEmpty()) builder.append(", supported_features=").append(supported_features);
    if (!supported_groups.isEmpty()) builder.append(", supported_groups=").append(supported_groups);
    if (!supported_actions.isEmpty()) builder.append(", supported_actions=").append(supported_actions);
    // Each part starts with ", " so the first two characters are swapped for the class name; with
    // all three lists empty the builder is empty and the result is just ClientSupport{}.
    return builder.replace(0, 2, "ClientSupport{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<ClientSupport, Builder> {
    public List<Feature> supported_features;

    public List<OrderGroup> supported_groups;

    public List<Action.Type> supported_actions;

    public Builder() {
      // Starting with empty mutable lists lets decode call add() directly on each field.
      supported_features = Internal.newMutableList();
      supported_groups = Internal.newMutableList();
      supported_actions = Internal.newMutableList();
    }

    /**
     * Features that the client supports
     */
    public Builder supported_features(List<Feature> supported_features) {
      // Rejects a list containing null elements; the list itself is stored as given, not copied,
      // until build() copies it.
      Internal.checkElementsNotNull(supported_features);
      this.supported_features = supported_features;
      return this;
    }

    /**
     * Order groups that the client supports
     */
    public Builder supported_groups(List<OrderGroup> supported_groups) {
      Internal.checkElementsNotNull(supported_groups);
      this.supported_groups = supported_groups;
      return this;
    }

    /**
     * Action types that the client supports
     */
    public Builder supported_actions(List<Action.Type> supported_actions) {
      Internal.checkElementsNotNull(supported_actions);
      this.supported_actions = supported_actions;
      return this;
    }

    @Override
    public ClientSupport build() {
      return new ClientSupport(supported_features, supported_groups, supported_actions, super.buildUnknownFields());
    }
  }

  public enum Feature implements WireEnum {
    UNKNOWN(0),

    CAVIAR_PICKUP(1),

    CAVIAR_MANAGED_DELIVERY(2),

    WEEBLY_SHIPMENT(3),

    WEEBLY_PICKUP(4),

    SQUARE_PICKUP(5),

    WEEBLY_DIGITAL(6),

    FRACTIONAL_QUANTITIES(7),

    SQUARE_SHIPMENT(9),

    WEEBLY_DELIVERY(10);

    public static final ProtoAdapter<Feature> ADAPTER = new ProtoAdapter_Feature();

    private final int value;

    private Feature(int value) {
      this.value = value;
    }

    /**
     * Return the constant for {@code value} or null.
     */
    public static Feature fromValue(int value) {
      // Numbers 0 to 7, 9 and 10 have constants; 8 has none, so fromValue(8) returns null just
      // like any other unlisted value.
      switch (value) {
        case 0: return UNKNOWN;
        case 1: return CAVIAR_PICKUP;
        case 2: return CAVIAR_MANAGED_DELIVERY;
        case 3: return WEEBLY_SHIPMENT;
        case 4: return WEEBLY_PICKUP;
        case 5: return SQUARE_PICKUP;
        case 6: return WEEBLY_DIGITAL;
        case 7: return FRACTIONAL_QUANTITIES;
        case 9: return SQUARE_SHIPMENT;
        case 10: return WEEBLY_DELIVERY;
        default: return null;
      }
    }

    @Override
    public int getValue() {
      return value;
    }

    private static final class ProtoAdapter_Feature extends EnumAdapter<Feature> {
      ProtoAdapter_Feature() {
        super(Feature.class);
      }

      @Override
      protected Feature fromValue(int value) {
        return Feature.fromValue(value);
      }
    }
  }

  private static final class ProtoAdapter_ClientSupport extends ProtoAdapter<ClientSupport> {
    public ProtoAdapter_ClientSupport() {
      super(FieldEncoding.LENGTH_DELIMITED, ClientSupport.class);
    }

    @Override
    public int encodedSize(ClientSupport value) {
      // Must stay in step with encode: each list adds a tag and value per element, and unknown
      // fields add their raw byte length.
      return Feature.ADAPTER.asRepeated().encodedSizeWithTag(1, value.supported_features)
          + OrderGroup.ADAPTER.asRepeated().encodedSizeWithTag(2, value.supported_groups)
          + Action.Type.ADAPTER.asRepeated().encodedSizeWithTag(3, value.supported_actions)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, ClientSupport value) throws IOException {
      Feature.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.supported_features);
      OrderGroup.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.supported_groups);
      Action.Type.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.supported_actions);
      // Unknown fields go last, after every known tag, so a decoded message holding unrecognised
      // enum values writes them back rather than losing them.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public ClientSupport decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // beginMessage returns a token that endMessageAndGetUnknownFields needs to close this
      // message and collect the raw unknown fields read in between.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            try {
              // A repeated tag appends, so each occurrence of tag 1 adds one element in wire
              // order.
              builder.supported_features.add(Feature.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              // An enum number with no constant, for example 8 under tag 1, is kept as a varint
              // unknown field under the same tag so it is written back on encode.
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 2: {
            try {
              builder.supported_groups.add(OrderGroup.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 3: {
            try {
              builder.supported_actions.add(Action.Type.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          default: {
            // Tags other than 1 to 3 are consumed here and come back later through
            // endMessageAndGetUnknownFields.
            reader.readUnknownField(tag);
            break;
          }
        }
      }
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public ClientSupport redact(ClientSupport value) {
      // Redaction here only drops unknown fields; the three lists are kept as they are.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
