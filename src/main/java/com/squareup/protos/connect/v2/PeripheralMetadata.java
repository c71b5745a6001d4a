/*
 * Defines an immutable protobuf message holding three optional strings and two repeated lists of
 * ConnectedPeripheral, plus a Builder and a private ProtoAdapter that converts it to and from the
 * wire format. Decoding runs through the adapter. It fills a Builder tag by tag and then calls
 * build(). newBuilder() goes the other way, copying a message back into a mutable Builder that
 * redact() and callers can edit. Bytes under tags the adapter does not recognise are kept as
 * unknown fields and written back after the known fields, so they survive a decode-encode round
 * trip.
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

public final class PeripheralMetadata extends Message<PeripheralMetadata, PeripheralMetadata.Builder> {
  /**
   * The constructor passes this single adapter instance to the Message superclass, so every
   * instance encodes and decodes through the same object.
   */
  public static final ProtoAdapter<PeripheralMetadata> ADAPTER = new ProtoAdapter_PeripheralMetadata();

  private static final long serialVersionUID = 0L;

  public static final String DEFAULT_APP_RELEASE = "";

  public static final String DEFAULT_APP_VERSION = "";

  public static final String DEFAULT_SOURCE_DEVICE_INSTALLATION_ID = "";

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String app_release;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String app_version;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String source_device_installation_id;

  /**
   * Tag 4 is repeated: each element is its own tag-4 record on the wire, and decode() appends them
   * in the order they arrive.
   */
  @WireField(
      tag = 4,
      adapter = "com.squareup.protos.connect.v2.ConnectedPeripheral#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<ConnectedPeripheral> connected_peripherals;

  /**
   * Tag 5 shares the element type and encoding of tag 4; only the tag number keeps the two lists
   * apart.
   */
  @WireField(
      tag = 5,
      adapter = "com.squareup.protos.connect.v2.ConnectedPeripheral#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<ConnectedPeripheral> unknown_peripherals;

  /**
   * Convenience constructor for a message with no unrecognised wire data; it delegates with
   * ByteString.EMPTY.
   */
  public PeripheralMetadata(String app_release, String app_version,
      String source_device_installation_id, List<ConnectedPeripheral> connected_peripherals,
      List<ConnectedPeripheral> unknown_peripherals) {
    this(app_release, app_version, source_device_installation_id, connected_peripherals, unknown_peripherals, ByteString.EMPTY);
  }

  /**
   * Canonical constructor used by Builder.build(). unknownFields holds the raw bytes of
   * unrecognised tags, which encode() writes back out verbatim.
   */
  public PeripheralMetadata(String app_release, String app_version,
      String source_device_installation_id, List<ConnectedPeripheral> connected_peripherals,
      List<ConnectedPeripheral> unknown_peripherals, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.app_release = app_release;
    this.app_version = app_version;
    this.source_device_installation_id = source_device_installation_id;
    // The lists are stored through Internal.immutableCopyOf rather than as the caller's
    // references. equals, hashCode and toString call methods on these two fields without null
    // checks, so they rely on the fields being non-null.
    this.connected_peripherals = Internal.immutableCopyOf("connected_peripherals", connected_peripherals);
    this.unknown_peripherals = Internal.immutableCopyOf("unknown_peripherals", unknown_peripherals);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.app_release = app_release;
    builder.app_version = app_version;
    builder.source_device_installation_id = source_device_installation_id;
    // The lists go through Internal.copyOf, so edits made on the builder, such as the element
    // redaction in redact(), act on the builder's lists and not on this message's.
    builder.connected_peripherals = Internal.copyOf(connected_peripherals);
    builder.unknown_peripherals = Internal.copyOf(unknown_peripherals);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof PeripheralMetadata)) return false;
    PeripheralMetadata o = (PeripheralMetadata) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(app_release, o.app_release)
        && Internal.equals(app_version, o.app_version)
        && Internal.equals(source_device_installation_id, o.source_device_installation_id)
        && connected_peripherals.equals(o.connected_peripherals)
        && unknown_peripherals.equals(o.unknown_peripherals);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (app_release != null ? app_release.hashCode() : 0);
      result = result * 37 + (app_version != null ? app_version.hashCode() : 0);
      result = result * 37 + (source_device_installation_id != null ? source_device_installation_id.hashCode() : 0);
      result = result * 37 + connected_peripherals.hashCode();
      result = result * 37 + unknown_peripherals.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (app_release != null) builder.append(", app_release=").append(app_release);
    if (app_version != null) builder.append(", app_version=").append(app_version);
    if (source_device_installation_id != null) builder.append(", source_device_installation_id=").append(source_device_installation_id);
    if (!connected_peripherals.isEmpty()) builder.append(", connected_peripherals=").append(connected_peripherals);
    if (!unknown_peripherals.isEmpty()) builder.append(", unknown_peripherals=").append(unknown_peripherals);
    return builder.replace(0, 2, "PeripheralMetadata{").append('}').toString();
  }

  /**
   * Mutable counterpart that decode() or callers fill and build() turns into a message. The fields
   * are public, so decode() can append to the lists directly.
   */
  public static final class Builder extends Message.Builder<PeripheralMetadata, Builder> {
    public String app_release;

    public String app_version;

    public String source_device_installation_id;

    public List<ConnectedPeripheral> connected_peripherals;

    public List<ConnectedPeripheral> unknown_peripherals;

    /**
     * The lists start empty rather than null, so decode() can call add() on them without a check,
     * and a builder that is never touched builds a message with empty lists.
     */
    public Builder() {
      connected_peripherals = Internal.newMutableList();
      unknown_peripherals = Internal.newMutableList();
    }

    public Builder app_release(String app_release) {
      this.app_release = app_release;
      return this;
    }

    public Builder app_version(String app_version) {
      this.app_version = app_version;
      return this;
    }

    public Builder source_device_installation_id(String source_device_installation_id) {
      this.source_device_installation_id = source_device_installation_id;
      return this;
    }

    /**
     * The given list is checked for null elements and then stored as given, not copied, until
     * build() hands it to the constructor.
     */
    public Builder connected_peripherals(List<ConnectedPeripheral> connected_peripherals) {
      Internal.checkElementsNotNull(connected_peripherals);
      this.connected_peripherals = connected_peripherals;
      return this;
    }

    public Builder unknown_peripherals(List<ConnectedPeripheral> unknown_peripherals) {
      Internal.checkElementsNotNull(unknown_peripherals);
      this.unknown_peripherals = unknown_peripherals;
      return this;
    }

    @Override
    public PeripheralMetadata build() {
      return new PeripheralMetadata(app_release, app_version, source_device_installation_id, connected_peripherals, unknown_peripherals, super.buildUnknownFields());
    }
  }

  /**
   * The adapter uses LENGTH_DELIMITED encoding, so when this message is nested in another it is
   * written as a length-prefixed field.
   */
  private static final class ProtoAdapter_PeripheralMetadata extends ProtoAdapter<PeripheralMetadata> {
    public ProtoAdapter_PeripheralMetadata() {
      super(FieldEncoding.LENGTH_DELIMITED, PeripheralMetadata.class);
    }

    @Override
    public int encodedSize(PeripheralMetadata value) {
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.app_release)
          + ProtoAdapter.STRING.encodedSizeWithTag(2, value.app_version)
          + ProtoAdapter.STRING.encodedSizeWithTag(3, value.source_device_installation_id)
          + ConnectedPeripheral.ADAPTER.asRepeated().encodedSizeWithTag(4, value.connected_peripherals)
          + ConnectedPeripheral.ADAPTER.asRepeated().encodedSizeWithTag(5, value.unknown_peripherals)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, PeripheralMetadata value) throws IOException {
      // The known fields are written in tag order 1 to 5, followed by the retained unknown-field
      // bytes. A decoded message with unrecognised tags therefore re-encodes with those bytes at
      // the end.
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.app_release);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.app_version);
      ProtoAdapter.STRING.encodeWithTag(writer, 3, value.source_device_installation_id);
      ConnectedPeripheral.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.connected_peripherals);
      ConnectedPeripheral.ADAPTER.asRepeated().encodeWithTag(writer, 5, value.unknown_peripherals);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public PeripheralMetadata decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token from beginMessage() must be passed back to endMessageAndGetUnknownFields() once
      // nextTag() returns -1, which marks the end of this message.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // When a string tag appears more than once, each later value replaces the earlier one
          // through the setter. Repeated tags 4 and 5 instead append one element per occurrence.
          case 1: builder.app_release(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.app_version(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.source_device_installation_id(ProtoAdapter.STRING.decode(reader)); break;
          case 4: builder.connected_peripherals.add(ConnectedPeripheral.ADAPTER.decode(reader)); break;
          case 5: builder.unknown_peripherals.add(ConnectedPeripheral.ADAPTER.decode(reader)); break;
          default: {
            // The reader reads past each unrecognised tag and retains its bytes; they are attached
            // to the builder after the loop.
            reader.readUnknownField(tag);
          }
        }
      }
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public PeripheralMetadata redact(PeripheralMetadata value) {
      Builder builder = value.newBuilder();
      Internal.redactElements(builder.connected_peripherals, ConnectedPeripheral.ADAPTER);
      Internal.redactElements(builder.unknown_peripherals, ConnectedPeripheral.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
