/*
 * Wraps a catalog object as a modifier list model, adding only a construction-time check on top of
 * the shared base object behavior.
 */
package com.squareup.shared.catalog.connectv2.models;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogObject;
import com.squareup.shared.catalog.utils.PreconditionUtils;

@ObjectiveCName("CTGCatalogConnectV2ModifierList")
public final class CatalogConnectV2ModifierList extends CatalogConnectV2Object {

  public CatalogConnectV2ModifierList(CatalogObject backingObject) {
    super(backingObject);
    // Runs after the base constructor has built the key, so an object without modifier list data
    // fails this check at construction instead of later.
    PreconditionUtils.nonNull(backingObject.modifier_list_data, "Modifier list data");
  }
}
