/*
 * Wraps a catalog object that must carry discount data; the constructor fails through
 * PreconditionUtils when discount_data is missing.
 */
package com.squareup.shared.catalog.connectv2.models;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogObject;
import com.squareup.shared.catalog.utils.PreconditionUtils;

@ObjectiveCName("CTGCatalogConnectV2Discount")
public final class CatalogConnectV2Discount extends CatalogConnectV2Object {

  public CatalogConnectV2Discount(CatalogObject backingObject) {
    super(backingObject);
    PreconditionUtils.nonNull(backingObject.discount_data, "Discount data");
  }
}
