/*
 * Gives a read view over a CatalogObject whose component_data holds a variation id, a composition
 * id and a quantity ratio; the constructor rejects objects that have no component_data. The
 * getters return "" or the QuantityRatio defaults when a field is absent. Builder starts either
 * from an empty COMPONENT object or from copies of an existing component. It collects edits, and
 * build() attaches the component data to the object, which runs the constructor check again.
 */
package com.squareup.shared.catalog.connectv2.models;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogObject;
import com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogObjectType;
import com.squareup.protos.connect.v2.merchant_catalog.resources.QuantityRatio;
import com.squareup.shared.catalog.utils.PreconditionUtils;

import shadow.com.squareup.wire.Wire;

@ObjectiveCName("CTGCatalogComponent")
public class CatalogComponent extends CatalogConnectV2Object {

  public CatalogComponent(CatalogObject backingObject) {
    super(backingObject);
    PreconditionUtils.nonNull(backingObject.component_data, "Component data");
  }

  @Override public String getId() {
    return this.backingObject.id;
  }

  public String getVariationToken() {
    return Wire.get(backingObject.component_data.variation_id, "");
  }

  public String getCompositionId() {
    return Wire.get(backingObject.component_data.composition_id, "");
  }

  public int getQuantity() {
    // Only the ratio's inner fields fall back to defaults; the ratio itself is read directly, so
    // it has to be set.
    return Wire.get(backingObject.component_data.quantity.quantity, QuantityRatio.DEFAULT_QUANTITY);
  }

  public int getQuantityDenominator() {
    return Wire.get(
        backingObject.component_data.quantity.quantity_denominator,
        QuantityRatio.DEFAULT_QUANTITY_DENOMINATOR);
  }

  public static class Builder {
    private CatalogObject.Builder backingObject;
    private com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogComponent.Builder
        component;

    public Builder() {
      this.backingObject = new CatalogObject.Builder().type(CatalogObjectType.COMPONENT);
      this.component =
          new com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogComponent.Builder();
    }

    /**
     * newBuilder gives builders that are copies, so edits here leave the source component as it
     * was.
     */
    public Builder(CatalogComponent component) {
      this.backingObject = component.backingObject.newBuilder();
      this.component = component.backingObject.component_data.newBuilder();
    }

    public String getId() {
      // Returns the builder's raw id, which is null until setId is called or the id is copied from
      // a component.
      return this.backingObject.id;
    }

    public String getVariationId() {
      return Wire.get(this.component.variation_id, "");
    }

    public String getCompositionId() {
      return Wire.get(this.component.composition_id, "");
    }

    public int getQuantity() {
      return Wire.get(this.component.quantity.quantity, QuantityRatio.DEFAULT_QUANTITY);
    }

    public int getQuantityDenominator() {
      return Wire.get(this.component.quantity.quantity_denominator, QuantityRatio.DEFAULT_QUANTITY_DENOMINATOR);
    }

    public Builder setId(String id) {
      this.backingObject.id(id);
      return this;
    }

    public Builder setVariationId(String variationToken) {
      this.component.variation_id(variationToken);
      return this;
    }

    public Builder setCompositionId(String compositionId) {
      this.component.composition_id(compositionId);
      return this;
    }

    /**
     * Replaces the whole ratio and keeps both numbers as given, so 3 and 2 are stored as 3/2
     * without reduction.
     */
    public Builder setQuantity(int quantity, int quantityDenominator) {
      QuantityRatio ratio = new QuantityRatio(quantity, quantityDenominator);
      this.component.quantity(ratio);
      return this;
    }

    /**
     * The builders are kept after build, so calling build again after more setters gives an object
     * with the changes added up.
     */
    public CatalogComponent build() {
      CatalogObject catalogObject = this.backingObject
          .component_data(this.component.build())
          .build();

      return new CatalogComponent(catalogObject);
    }
  }
}
