/*
 * Wraps a catalog object that must carry tax data, adding no accessors beyond the shared base
 * object model.
 */
package com.squareup.shared.catalog.connectv2.models;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogObject;
import com.squareup.shared.catalog.utils.PreconditionUtils;

/** Wrapper object for CatalogTax */
@ObjectiveCName("CTGCatalogConnectV2Tax")
public final class CatalogConnectV2Tax extends CatalogConnectV2Object {

  public CatalogConnectV2Tax(CatalogObject backingObject) {
    super(backingObject);
    // Runs after the base constructor has already built the key from type and id.
    PreconditionUtils.nonNull(backingObject.tax_data, "Tax data");
  }
}
