package com.squareup.shared.catalog.connectv2.models;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogObject;
import com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogObjectType;
import com.squareup.shared.catalog.utils.PreconditionUtils;
import com.squareup.shared.catalog.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import shadow.com.squareup.wire.Wire;

@ObjectiveCName("CTGCatalogItemOption")
public final class CatalogItemOption extends CatalogConnectV2Object {

  public CatalogItemOption(CatalogObject backingObject) {
    super(backingObject);
    // Requires item_option_data so the getters can dereference it.
    PreconditionUtils.nonNull(backingObject.item_option_data, "Item Option data");
  }

  /**
   * Reads the id straight from the backing object, the same field the base key was built from.
   */
  @Override
  public String getId() {
    return backingObject.id;
  }

  /** The name of the item option or the empty string if unset. */
  public String getName() {
    return Wire.get(backingObject.item_option_data.name, "");
  }

  /** The user-defined display name for this item option. */
  public String getDisplayName() {
    return Wire.get(backingObject.item_option_data.display_name, "");
  }

  public boolean getShowColors() {
    // Fully qualified because the proto class shares this wrapper's simple name.
    return Wire.get(
        backingObject.item_option_data.show_colors,
        com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogItemOption.DEFAULT_SHOW_COLORS);
  }

  /** The values for this item option. */
  public List<CatalogItemOptionValue> getAllValues() {
    // Builds a new list of new wrappers on each call, so changing it leaves the option untouched.
    List<CatalogItemOptionValue> values = new ArrayList<>();
    for (CatalogObject eachValue : backingObject.item_option_data.values) {
      values.add(new CatalogItemOptionValue(eachValue));
    }
    return values;
  }

  public static class Builder {
    private CatalogObject.Builder backingObject;
    private com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogItemOption.Builder itemOption;

    public Builder() {
      this.backingObject = new CatalogObject.Builder()
          .type(CatalogObjectType.ITEM_OPTION);
      this.itemOption = new com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogItemOption.Builder();
    }

    public Builder(CatalogItemOption itemOption) {
      this.backingObject = itemOption.backingObject.newBuilder();
      this.itemOption = itemOption.backingObject.item_option_data.newBuilder();
    }

    /** The name of the item option or the empty string if unset. */
    public String getName() {
      return Wire.get(itemOption.name, "");
    }

    /** The user-defined display name for this item option. */
    public String getDisplayName() {
      return Wire.get(itemOption.display_name, "");
    }

    public boolean getShowColors() {
      return Wire.get(
          itemOption.show_colors,
          com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogItemOption.DEFAULT_SHOW_COLORS);
    }

    /** Returns the id of the inner backingObject. */
    public String getId() {
      return backingObject.id;
    }

    /** Sets the id of the inner backingObject. */
    public Builder setId(String id) {
      this.backingObject.id(id);
      return this;
    }

    public Builder setName(String name) {
      itemOption.name(name);
      return this;
    }

    public Builder setDisplayName(String displayName) {
      // Blank names are stored as null, so a display name of spaces reads back as the empty
      // string.
      itemOption.display_name(StringUtils.isBlank(displayName) ? null : displayName);
      return this;
    }

    public Builder setShowColors(boolean showColors) {
      itemOption.show_colors(showColors);
      return this;
    }

    /** The values for this item option. */
    public List<CatalogItemOptionValue> getAllValues() {
      List<CatalogItemOptionValue> values = new ArrayList<>();
      for (CatalogObject eachValue : itemOption.values) {
        values.add(new CatalogItemOptionValue(eachValue));
      }
      return values;
    }

    /** Adds a value to this option. */
    public Builder addValue(CatalogItemOptionValue value) {
      // No duplicate check: adding the same value twice stores it twice.
      itemOption.values.add(value.backingObject);
      return this;
    }

    /**
     * Removes an value from this option. If the value is not present
     * in this option, then this API will be a no-op.
     */
    public Builder removeValue(CatalogItemOptionValue value) {
      // Matches on the whole backing object, so a copy differing in any field, such as version, is
      // not removed.
      itemOption.values.remove(value.backingObject);
      return this;
    }

    /** Removes all values from this option. */
    public Builder removeAllValues() {
      itemOption.values.clear();
      return this;
    }

    public CatalogItemOption build() {
      CatalogObject backingObject = this.backingObject
          .item_option_data(itemOption.build())
          .build();

      return new CatalogItemOption(backingObject);
    }

    public byte[] toByteArray() {
      // Builds a new option on every call, so later builder edits show up in later byte arrays.
      return build().toByteArray();
    }

    public static Builder fromByteArray(byte[] bytes) throws IOException {
      // The parsed bytes must hold an item option, or the cast throws ClassCastException.
      return new Builder((CatalogItemOption) CatalogModelObjectRegistry.INSTANCE.parse(bytes));
    }
  }
}
