/*
 * Pairs each catalog proto object type with the wrapper class that models it. The proto enum's
 * integer value is the stable identifier, and fromStableIdentifier reverses it. Each constant's
 * proto value must therefore be unique for that reverse lookup to be unambiguous.
 */
package com.squareup.shared.catalog.connectv2.models;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogObjectType;

/** Maps the catalog object type to classes that provide a more Java-type interface. */
@ObjectiveCName("CTGCatalogConnectV2ObjectType")
public enum CatalogConnectV2ObjectType implements ModelObjectType<CatalogConnectV2ObjectType> {
  CATEGORY(CatalogObjectType.CATEGORY, CatalogConnectV2Category.class),
  COMPONENT(CatalogObjectType.COMPONENT, CatalogComponent.class),
  COMPOSITION(CatalogObjectType.COMPOSITION, CatalogComposition.class),
  DISCOUNT(CatalogObjectType.DISCOUNT, CatalogConnectV2Discount.class),
  ITEM(CatalogObjectType.ITEM, CatalogConnectV2Item.class),
  ITEM_OPTION(CatalogObjectType.ITEM_OPTION, CatalogItemOption.class),
  /**
   * The constant name differs from its proto type ITEM_OPTION_VAL; lookups go through the proto
   * value, not the enum name.
   */
  ITEM_OPTION_VALUE(CatalogObjectType.ITEM_OPTION_VAL, CatalogItemOptionValue.class),
  ITEM_VARIATION(CatalogObjectType.ITEM_VARIATION, CatalogConnectV2ItemVariation.class),
  MEASUREMENT_UNIT(CatalogObjectType.MEASUREMENT_UNIT, CatalogMeasurementUnit.class),
  MODIFIER_LIST(CatalogObjectType.MODIFIER_LIST, CatalogConnectV2ModifierList.class),
  QUICK_AMOUNTS_SETTINGS(CatalogObjectType.QUICK_AMOUNTS_SETTINGS, CatalogQuickAmounts.class),
  RESOURCE(CatalogObjectType.RESOURCE, CatalogResource.class),
  TAX(CatalogObjectType.TAX, CatalogConnectV2Tax.class);

  private final CatalogObjectType protoType;
  private final Class<? extends CatalogConnectV2Object> objectClass;

  CatalogConnectV2ObjectType(
      CatalogObjectType protoType,
      Class<? extends CatalogConnectV2Object> objectClass
  ) {
    this.protoType = protoType;
    this.objectClass = objectClass;
  }

  /**
   * Uses the proto enum's integer value widened to long, not ordinal(), so reordering these
   * constants does not change any identifier.
   */
  @Override public long getStableIdentifier() {
    return protoType.getValue();
  }

  public Class<? extends CatalogConnectV2Object> getObjectClass() {
    return objectClass;
  }

  /**
   * Scans all thirteen constants in declaration order and returns the first match; an identifier
   * that matches none throws IllegalArgumentException naming that value.
   */
  public static CatalogConnectV2ObjectType fromStableIdentifier(long stableIdentifier) {
    for (CatalogConnectV2ObjectType type : values()) {
      if (type.getStableIdentifier() == stableIdentifier) return type;
    }
    throw new IllegalArgumentException(
        "Do not support type with stableIdentifier " + stableIdentifier
    );
  }
}
