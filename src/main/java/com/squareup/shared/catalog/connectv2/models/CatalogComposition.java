/*
 * Gives a read view over a CatalogObject whose composition_data holds a list of component
 * CatalogObjects and a quantity ratio; the constructor requires composition_data. Each call to
 * getAllComponents wraps every stored object in a new CatalogComponent. Builder copies or starts
 * the object and composition builders, adds or removes components by their backing objects, and
 * build() joins them into a new CatalogComposition.
 */
package com.squareup.shared.catalog.connectv2.models;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogObject;
import com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogObjectType;
import com.squareup.protos.connect.v2.merchant_catalog.resources.QuantityRatio;
import com.squareup.shared.catalog.utils.PreconditionUtils;

import java.util.ArrayList;
import java.util.List;

import shadow.com.squareup.wire.Wire;

@ObjectiveCName("CTGCatalogComposition")
public class CatalogComposition extends CatalogConnectV2Object {

  public CatalogComposition(CatalogObject backingObject) {
    super(backingObject);
    PreconditionUtils.nonNull(backingObject.composition_data, "Composition data");
  }

  @Override public String getId() {
    return this.backingObject.id;
  }

  public List<CatalogComponent> getAllComponents() {
    List<CatalogComponent> components = new ArrayList<>();
    // Each stored entry needs component_data, or the CatalogComponent constructor fails for it.
    for (CatalogObject catalogObject : this.backingObject.composition_data.components) {
      components.add(new CatalogComponent(catalogObject));
    }
    // A new list is built on every call, so changing it doesn't touch the composition.
    return components;
  }

  public int getQuantity() {
    // The ratio itself has to be present; only its missing numbers are replaced by QuantityRatio
    // defaults.
    return Wire.get(this.backingObject.composition_data.quantity.quantity, QuantityRatio.DEFAULT_QUANTITY);
  }

  public int getQuantityDenominator() {
    return Wire.get(this.backingObject.composition_data.quantity.quantity_denominator, QuantityRatio.DEFAULT_QUANTITY_DENOMINATOR);
  }

  public static class Builder {
    private CatalogObject.Builder backingObject;
    private com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogComposition.Builder
        composition;

    public Builder() {
      this.backingObject = new CatalogObject.Builder().type(CatalogObjectType.COMPOSITION);
      this.composition =
          new com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogComposition.Builder();
    }

    public Builder(CatalogComposition composition) {
      this.backingObject = composition.backingObject.newBuilder();
      this.composition = composition.backingObject.composition_data.newBuilder();
    }

    public String getId() {
      return this.backingObject.id;
    }

    public int getQuantity() {
      return Wire.get(this.composition.quantity.quantity, QuantityRatio.DEFAULT_QUANTITY);
    }

    public int getQuantityDenominator() {
      return Wire.get(this.composition.quantity.quantity_denominator, QuantityRatio.DEFAULT_QUANTITY_DENOMINATOR);
    }

    public List<CatalogComponent> getAllComponents() {
      List<CatalogComponent> components = new ArrayList<>();
      // Reads the builder's current list, so it shows the adds and removes made so far.
      for (CatalogObject catalogObject : this.composition.components) {
        components.add(new CatalogComponent(catalogObject));
      }
      return components;
    }

    public Builder setId(String id) {
      this.backingObject.id(id);
      return this;
    }

    public Builder setQuantity(int quantity, int quantityDenominator) {
      QuantityRatio ratio = new QuantityRatio(quantity, quantityDenominator);
      this.composition.quantity(ratio);
      return this;
    }

    public Builder addComponent(CatalogComponent component) {
      // There is no duplicate check; adding the same component twice stores it twice.
      this.composition.components.add(component.backingObject);
      return this;
    }

    public Builder removeComponent(CatalogComponent component) {
      // Matches by value equality of the backing object and removes only the first equal entry; a
      // component that isn't there leaves the list unchanged.
      this.composition.components.remove(component.backingObject);
      return this;
    }

    public CatalogComposition build() {
      CatalogObject catalogObject = this.backingObject
          .composition_data(this.composition.build())
          .build();

      return new CatalogComposition(catalogObject);
    }
  }

}
