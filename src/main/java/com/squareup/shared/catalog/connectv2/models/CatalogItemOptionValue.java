/*
 * Wraps a catalog object that carries item option value data, and supplies a Builder to create or
 * edit one. The getters use Wire.get, so unset proto fields come back as empty strings or as the
 * proto's declared defaults rather than null. The Builder keeps two separate proto builders, one
 * for the outer object and one for the option value data. It joins them only in build() and passes
 * the result through the constructor's check.
 */
package com.squareup.shared.catalog.connectv2.models;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogObject;
import com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogObjectType;
import com.squareup.shared.catalog.utils.PreconditionUtils;

import shadow.com.squareup.wire.Wire;

@ObjectiveCName("CTGCatalogItemOptionValue")
public final class CatalogItemOptionValue extends CatalogConnectV2Object {

  public CatalogItemOptionValue(CatalogObject backingObject) {
    super(backingObject);
    // Every getter below dereferences item_option_value_data, so the constructor checks it once
    // here.
    PreconditionUtils.nonNull(backingObject.item_option_value_data, "Item Option Value data");
  }

  public String getUid() {
    // The id is returned as stored, with no default, so it is null if no id was ever set.
    return backingObject.id;
  }

  public Integer getOrdinal() {
    return Wire.get(backingObject.item_option_value_data.ordinal,
        com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogItemOptionValue.DEFAULT_ORDINAL);
  }

  public String getName() {
    return Wire.get(backingObject.item_option_value_data.name, "");
  }

  public String getColor() {
    return Wire.get(backingObject.item_option_value_data.color, "");
  }

  public String getItemOptionID() {
    return Wire.get(backingObject.item_option_value_data.item_option_id, "");
  }

  public Long getItemVariationCount() {
    return Wire.get(backingObject.item_option_value_data.item_variation_count,
        com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogItemOptionValue.DEFAULT_ITEM_VARIATION_COUNT);
  }

  /**
   * A {@code Builder} class used to create {@link CatalogItemOptionValue} instances.
   */
  public static class Builder {
    private CatalogObject.Builder backingObject;
    private com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogItemOptionValue.Builder itemOptionValue;

    public Builder() {
      // The type is fixed to ITEM_OPTION_VAL here, and no id is assigned until setId is called.
      backingObject = new CatalogObject.Builder().type(CatalogObjectType.ITEM_OPTION_VAL);
      itemOptionValue = new com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogItemOptionValue.Builder();
    }

    public Builder(CatalogItemOptionValue itemOptionValue) {
      // Both builders start as copies of the given object's state, so later setters leave the
      // source instance unchanged.
      backingObject = itemOptionValue.backingObject.newBuilder();
      this.itemOptionValue = itemOptionValue.backingObject.item_option_value_data.newBuilder();
    }

    public String getName() {
      return Wire.get(itemOptionValue.name, "");
    }

    public String getColor() {
      return Wire.get(itemOptionValue.color, "");
    }

    public String getUid() {
      return backingObject.id;
    }

    public String getItemOptionID() {
      return Wire.get(itemOptionValue.item_option_id, "");
    }

    /**
     * Unlike the wrapper's Integer getter, this unboxes the value to a primitive int.
     */
    public int getOrdinal() {
      return Wire.get(itemOptionValue.ordinal,
          com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogItemOptionValue.DEFAULT_ORDINAL);
    }

    public long getItemVariationCount() {
      return Wire.get(itemOptionValue.item_variation_count,
          com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogItemOptionValue.DEFAULT_ITEM_VARIATION_COUNT);
    }

    public Builder setOrdinal(Integer ordinal) {
      itemOptionValue.ordinal(ordinal);
      return this;
    }

    public Builder setName(String name) {
      itemOptionValue.name(name);
      return this;
    }

    public Builder setColor(String color) {
      itemOptionValue.color(color);
      return this;
    }

    public Builder setItemOptionID(String itemOptionID) {
      itemOptionValue.item_option_id(itemOptionID);
      return this;
    }

    public Builder setItemVariationCount(Long itemVariationCount) {
      itemOptionValue.item_variation_count(itemVariationCount);
      return this;
    }

    public Builder setId(String id) {
      backingObject.id(id);
      return this;
    }

    public CatalogItemOptionValue build() {
      // The option value data is attached only here, so setter changes reach the object only when
      // build() runs. Calling build() again attaches the current data again.
      CatalogObject object = backingObject
          .item_option_value_data(itemOptionValue.build())
          .build();

      return new CatalogItemOptionValue(object);
    }
  }
}
