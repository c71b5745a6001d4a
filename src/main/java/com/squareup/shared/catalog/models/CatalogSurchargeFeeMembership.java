/*
 * Wraps a backing object that holds a SurchargeFeeMembership, which links one surcharge to one
 * fee, and reports both links to the shared catalog machinery through getRelations and
 * getReferentTypes. Each id getter turns a missing reference or id into an empty string, so every
 * relation list holds exactly one entry.
 */
package com.squareup.shared.catalog.models;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.api.items.SurchargeFeeMembership;
import com.squareup.api.items.Type;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import shadow.com.squareup.api.sync.ObjectWrapper;

/**
 * Represents a {@link ObjectWrapper} that is a {@link SurchargeFeeMembership}.
 */
@ObjectiveCName("CTGCatalogSurchargeFeeMembership")
public class CatalogSurchargeFeeMembership extends CatalogObject<SurchargeFeeMembership> {
  public CatalogSurchargeFeeMembership(ObjectWrapper backingObject) {
    super(backingObject);
  }

  /**
   * @return id of the surcharge
   */
  public String getSurchargeId() {
    SurchargeFeeMembership object = object();
    // Both the reference and its id are checked, and the result falls back to "" rather than null.
    return object.surcharge != null && object.surcharge.id != null
        ? object.surcharge.id
        : "";
  }

  /**
   * @return id of the fee
   */
  public String getFeeId() {
    SurchargeFeeMembership object = object();
    return object.fee != null && object.fee.id != null
        ? object.fee.id
        : "";
  }

  @Override public Map<CatalogRelation, List<String>> getRelations() {
    Map<CatalogRelation, List<String>> relations = new HashMap<>();
    // A membership with no surcharge still gets an entry here, holding a one-element list with ""
    // rather than an empty list.
    relations.put(CatalogRelation.REF_SURCHARGE_FEE_MEMBERSHIP_SURCHARGE,
        Collections.singletonList(getSurchargeId()));
    // The fee id is stored under the REF_SURCHARGE_FEE_MEMBERSHIP_TAX key, and no separate fee key
    // is used.
    relations.put(CatalogRelation.REF_SURCHARGE_FEE_MEMBERSHIP_TAX,
        Collections.singletonList(getFeeId()));
    // The map is returned unmodifiable, so callers cannot add or remove relations.
    return Collections.unmodifiableMap(relations);
  }

  @Override public List<Type> getReferentTypes() {
    // The order is surcharge first, then fee, matching the order the relations are put in above.
    return Arrays.asList(Type.SURCHARGE, Type.FEE);
  }
}
