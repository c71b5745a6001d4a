/*
 * Wraps a catalog wire object that links one item to one fee, stored as a tax reference. The
 * Builder creates the wrapper, optionally with a given id, and copies the wrapper's id into the
 * membership. The getters return an empty string when a side is missing. getRelations always
 * reports both links, and fromByteArray rebuilds an instance from wire bytes.
 */
package com.squareup.shared.catalog.models;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.api.items.ItemFeeMembership;
import com.squareup.api.items.Type;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import shadow.com.squareup.api.sync.ObjectWrapper;

@ObjectiveCName("CTGCatalogItemFeeMembership")
public final class CatalogItemFeeMembership extends CatalogObject<ItemFeeMembership> {

  public static final class Builder {

    private final ObjectWrapper.Builder wrapper;
    private final ItemFeeMembership.Builder itemFeeMembership;

    public Builder() {
      this(null);
    }

    /**
     * The membership takes its id from the wrapper, so the two ids agree whether or not an id is
     * passed in.
     */
    public Builder(String optionalFeeMembershipId) {
      wrapper = CatalogObjectType.ITEM_FEE_MEMBERSHIP.createWrapper(optionalFeeMembershipId);
      itemFeeMembership = new ItemFeeMembership.Builder().id(wrapper.object_id.id);
    }

    public Builder setItemId(String itemId) {
      itemFeeMembership.item(CatalogObjectType.ITEM.wrapId(itemId));
      return this;
    }

    /**
     * The fee id is wrapped with the TAX object type, which matches the
     * REF_ITEM_FEE_MEMBERSHIP_TAX relation.
     */
    public Builder setFeeId(String feeId) {
      itemFeeMembership.fee(CatalogObjectType.TAX.wrapId(feeId));
      return this;
    }

    public CatalogItemFeeMembership build() {
      wrapper.item_fee_membership(itemFeeMembership.build());
      return new CatalogItemFeeMembership(wrapper.build());
    }
  }

  public CatalogItemFeeMembership(ObjectWrapper objectWrapper) {
    super(objectWrapper);
  }

  public String getItemId() {
    ItemFeeMembership itemFeeMembership = object();

    // Returns "" if the item reference or its id is null, so callers never get null.
    return itemFeeMembership.item != null && itemFeeMembership.item.id != null
        ? itemFeeMembership.item.id
        : "";
  }

  public String getFeeId() {
    ItemFeeMembership itemFeeMembership = object();

    return itemFeeMembership.fee != null && itemFeeMembership.fee.id != null
        ? itemFeeMembership.fee.id
        : "";
  }

  /**
   * Both keys are always present; an unset side appears as a list holding "". HashMap gives no
   * fixed key order.
   */
  @Override public Map<CatalogRelation, List<String>> getRelations() {
    Map<CatalogRelation, List<String>> relations = new HashMap<>();

    relations.put(CatalogRelation.REF_ITEM_FEE_MEMBERSHIP_ITEM,
        Collections.singletonList(getItemId()));
    relations.put(CatalogRelation.REF_ITEM_FEE_MEMBERSHIP_TAX,
        Collections.singletonList(getFeeId()));

    return Collections.unmodifiableMap(relations);
  }

  @Override
  public List<Type> getReferentTypes() {
    return Arrays.asList(Type.ITEM, Type.FEE);
  }

  /**
   * Decodes with the wire adapter and rethrows an IOException as an unchecked RuntimeException, so
   * callers need no checked catch.
   */
  public static CatalogItemFeeMembership fromByteArray(byte[] bytes) {
    ObjectWrapper wrapper;
    try {
      wrapper = ObjectWrapper.ADAPTER.decode(bytes);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }

    return new CatalogItemFeeMembership(wrapper);
  }
}
