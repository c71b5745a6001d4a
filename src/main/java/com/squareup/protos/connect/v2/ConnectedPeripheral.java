/*
 * Describes a peripheral attached to a device as an immutable protobuf message with four optional
 * strings and a ConnectionType enum, plus the adapters that serialize it. Builder collects values
 * for build, and newBuilder copies a message back into a Builder. The outer adapter encodes tags 1
 * to 5 in order, followed by unknown bytes, and decodes into a Builder. ConnectionType maps wire
 * integers 0 to 5 to constants through fromValue, which its own adapter calls. A number outside
 * that range is moved into the unknown fields during decode rather than dropped, so re-encoding
 * still emits it.
 */
package com.squareup.protos.connect.v2;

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

/**
 * Information about a peripheral connected to the device.
 */
public final class ConnectedPeripheral extends Message<ConnectedPeripheral, ConnectedPeripheral.Builder> {
  /**
   * Codec for the whole message; the enum field inside it uses ConnectionType.ADAPTER instead.
   */
  public static final ProtoAdapter<ConnectedPeripheral> ADAPTER = new ProtoAdapter_ConnectedPeripheral();

  private static final long serialVersionUID = 0L;

  public static final String DEFAULT_UNIQUE_IDENTIFIER = "";

  public static final String DEFAULT_DEVICE_TYPE = "";

  /**
   * Default is UNKNOWN, wire value 0; like the string defaults, the constructors never fill it in,
   * so an unset connection_type stays null.
   */
  public static final ConnectionType DEFAULT_CONNECTION_TYPE = ConnectionType.UNKNOWN;

  public static final String DEFAULT_MANUFACTURER_NAME = "";

  public static final String DEFAULT_MODEL_NAME = "";

  /**
   * Uniquely identifies the peripheral.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String unique_identifier;

  /**
   * What type of device this is.
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String device_type;

  /**
   * How this peripheral is connected to the device.
   */
  @WireField(
      tag = 3,
      adapter = "com.squareup.protos.connect.v2.ConnectedPeripheral$ConnectionType#ADAPTER"
  )
  public final ConnectionType connection_type;

  /**
   * The name of the manufacturer of the peripheral.
   */
  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String manufacturer_name;

  /**
   * The model name of the peripheral.
   */
  @WireField(
      tag = 5,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String model_name;

  public ConnectedPeripheral(String unique_identifier, String device_type,
      ConnectionType connection_type, String manufacturer_name, String model_name) {
    this(unique_identifier, device_type, connection_type, manufacturer_name, model_name, ByteString.EMPTY);
  }

  /**
   * Every argument may be null; unknownFields keeps bytes for unrecognized tags, including a
   * connection type number this enum does not define.
   */
  public ConnectedPeripheral(String unique_identifier, String device_type,
      ConnectionType connection_type, String manufacturer_name, String model_name,
      ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.unique_identifier = unique_identifier;
    this.device_type = device_type;
    this.connection_type = connection_type;
    this.manufacturer_name = manufacturer_name;
    this.model_name = model_name;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.unique_identifier = unique_identifier;
    builder.device_type = device_type;
    builder.connection_type = connection_type;
    builder.manufacturer_name = manufacturer_name;
    builder.model_name = model_name;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ConnectedPeripheral)) return false;
    ConnectedPeripheral o = (ConnectedPeripheral) other;
    // Internal.equals is null-safe; unknown bytes are compared too, so a peripheral that carried
    // an unrecognized connection number differs from one without it.
    return Internal.equals(unknownFields(), o.unknownFields())
        && Internal.equals(unique_identifier, o.unique_identifier)
        && Internal.equals(device_type, o.device_type)
        && Internal.equals(connection_type, o.connection_type)
        && Internal.equals(manufacturer_name, o.manufacturer_name)
        && Internal.equals(model_name, o.model_name);
  }

  @Override
  public int hashCode() {
    // The result is cached in the inherited hashCode field once it is nonzero; 0 means not yet
    // computed.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (unique_identifier != null ? unique_identifier.hashCode() : 0);
      result = result * 37 + (device_type != null ? device_type.hashCode() : 0);
      // Enum hashCode is identity-based, so this hash can differ between JVM runs even for equal
      // field values.
      result = result * 37 + (connection_type != null ? connection_type.hashCode() : 0);
      result = result * 37 + (manufacturer_name != null ? manufacturer_name.hashCode() : 0);
      result = result * 37 + (model_name != null ? model_name.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    // Only non-null fields are listed, each after ", "; for example, unique_identifier="A1" and
    // connection_type=USB give "ConnectedPeripheral{unique_identifier=A1, connection_type=USB}".
    StringBuilder builder = new StringBuilder();
    if (unique_identifier != null) builder.append(", unique_identifier=").append(unique_identifier);
    if (device_type != null) builder.append(", device_type=").append(device_type);
    if (connection_type != null) builder.append(", connection_type=").append(connection_type);
    if (manufacturer_name != null) builder.append(", manufacturer_name=").append(manufacturer_name);
    if (model_name != null) builder.append(", model_name=").append(model_name);
    return builder.replace(0, 2, "ConnectedPeripheral{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<ConnectedPeripheral, Builder> {
    public String unique_identifier;

    public String device_type;

    public ConnectionType connection_type;

    public String manufacturer_name;

    public String model_name;

    public Builder() {
    }

    /**
     * Uniquely identifies the peripheral.
     */
    public Builder unique_identifier(String unique_identifier) {
      this.unique_identifier = unique_identifier;
      return this;
    }

    /**
     * What type of device this is.
     */
    public Builder device_type(String device_type) {
      this.device_type = device_type;
      return this;
    }

    /**
     * How this peripheral is connected to the device.
     */
    public Builder connection_type(ConnectionType connection_type) {
      this.connection_type = connection_type;
      return this;
    }

    /**
     * The name of the manufacturer of the peripheral.
     */
    public Builder manufacturer_name(String manufacturer_name) {
      this.manufacturer_name = manufacturer_name;
      return this;
    }

    /**
     * The model name of the peripheral.
     */
    public Builder model_name(String model_name) {
      this.model_name = model_name;
      return this;
    }

    @Override
    public ConnectedPeripheral build() {
      // No field is required; the message is built with whatever the setters left, nulls included,
      // plus the collected unknown bytes.
      return new ConnectedPeripheral(unique_identifier, device_type, connection_type, manufacturer_name, model_name, super.buildUnknownFields());
    }
  }

  /**
   * Each constant carries the integer written on the wire by getValue; encoding uses these numbers
   * rather than declaration order, so a number must stay the same and match the case in fromValue.
   */
  public enum ConnectionType implements WireEnum {
    UNKNOWN(0),

    NETWORK(1),

    USB(2),

    BLUETOOTH(3),

    BLE(4),

    AUDIO(5);

    public static final ProtoAdapter<ConnectionType> ADAPTER = new ProtoAdapter_ConnectionType();

    private final int value;

    ConnectionType(int value) {
      this.value = value;
    }

    /**
     * Return the constant for {@code value} or null.
     */
    public static ConnectionType fromValue(int value) {
      // Returns null for any number outside 0 to 5, for example 7; during decode the enum adapter
      // turns that null into EnumConstantNotFoundException.
      switch (value) {
        case 0: return UNKNOWN;
        case 1: return NETWORK;
        case 2: return USB;
        case 3: return BLUETOOTH;
        case 4: return BLE;
        case 5: return AUDIO;
        default: return null;
      }
    }

    @Override
    public int getValue() {
      return value;
    }

    private static final class ProtoAdapter_ConnectionType extends EnumAdapter<ConnectionType> {
      ProtoAdapter_ConnectionType() {
        super(ConnectionType.class);
      }

      /**
       * Delegates to the static lookup so that decoding and callers share one mapping.
       */
      @Override
      protected ConnectionType fromValue(int value) {
        return ConnectionType.fromValue(value);
      }
    }
  }

  private static final class ProtoAdapter_ConnectedPeripheral extends ProtoAdapter<ConnectedPeripheral> {
    public ProtoAdapter_ConnectedPeripheral() {
      super(FieldEncoding.LENGTH_DELIMITED, ConnectedPeripheral.class);
    }

    @Override
    public int encodedSize(ConnectedPeripheral value) {
      // Must equal the byte count of encode; each adapter counts a null field as zero, and the
      // enum is sized by its wire number.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.unique_identifier)
          + ProtoAdapter.STRING.encodedSizeWithTag(2, value.device_type)
          + ConnectionType.ADAPTER.encodedSizeWithTag(3, value.connection_type)
          + ProtoAdapter.STRING.encodedSizeWithTag(4, value.manufacturer_name)
          + ProtoAdapter.STRING.encodedSizeWithTag(5, value.model_name)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, ConnectedPeripheral value) throws IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.unique_identifier);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.device_type);
      ConnectionType.ADAPTER.encodeWithTag(writer, 3, value.connection_type);
      ProtoAdapter.STRING.encodeWithTag(writer, 4, value.manufacturer_name);
      ProtoAdapter.STRING.encodeWithTag(writer, 5, value.model_name);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public ConnectedPeripheral decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Reads tags until nextTag returns -1; a repeated tag replaces the earlier value, and tags
      // other than 1 to 5 go to readUnknownField.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.unique_identifier(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.device_type(ProtoAdapter.STRING.decode(reader)); break;
          case 3: {
            // An unrecognized number, for example 9, throws here and is stored as a varint unknown
            // field under tag 3, so encode writes it back. connection_type keeps whatever it held
            // before, or null if nothing set it. Because this entry goes into the builder
            // directly, while the reader's unknown tags are appended after the loop, it comes
            // before them.
            try {
              builder.connection_type(ConnectionType.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 4: builder.manufacturer_name(ProtoAdapter.STRING.decode(reader)); break;
          case 5: builder.model_name(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            reader.readUnknownField(tag);
          }
        }
      }
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public ConnectedPeripheral redact(ConnectedPeripheral value) {
      // No field is marked for redaction, so the result differs from the input only by dropping
      // unknown bytes, including any unrecognized connection number.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
