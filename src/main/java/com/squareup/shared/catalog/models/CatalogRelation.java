/*
 * Pairs a referrer catalog type with the referent type it points at, and keeps a fixed set of
 * these pairs as shared constants. Both fields are final and set once in the constructor, so an
 * instance never changes after it is built. The class overrides neither equals nor hashCode, so
 * two instances holding the same pair of types are still unequal, and code comparing relations
 * only matches the same instance.
 */
package com.squareup.shared.catalog.models;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.api.items.Type;

/**
 * A tuple representing a possible relation between two {@link CatalogObject}s.
 */
@ObjectiveCName("CTGCatalogRelation")
public final class CatalogRelation {
  /**
   * Type of the object that holds the reference, such as PRICING_RULE for a rule pointing at its
   * time periods.
   */
  public final Type referrerType;
  /**
   * Type of the object being referred to, such as TIME_PERIOD in the pricing rule example.
   */
  public final Type referentType;

  public CatalogRelation(Type referrerType, Type referentType) {
    this.referrerType = referrerType;
    this.referentType = referentType;
  }

  /**
   * Package-private shorthand that the constants below use to build their pairs.
   */
  static CatalogRelation catalogRelation(Type referrerType, Type referentType) {
    return new CatalogRelation(referrerType, referentType);
  }

  /**
   * Each constant is created once when the class loads and is then shared by every caller.
   */
  public static final CatalogRelation REF_MODIFIER_OPTION_MODIFIER_LIST = catalogRelation(
      Type.ITEM_MODIFIER_OPTION, Type.ITEM_MODIFIER_LIST);
  public static final CatalogRelation REF_TICKET_TEMPLATE_TICKET_GROUP = catalogRelation(
      Type.TICKET_TEMPLATE, Type.TICKET_GROUP);
  public static final CatalogRelation REF_ITEM_FEE_MEMBERSHIP_ITEM = catalogRelation(
      Type.ITEM_FEE_MEMBERSHIP, Type.ITEM);
  public static final CatalogRelation REF_ITEM_FEE_MEMBERSHIP_TAX = catalogRelation(
      Type.ITEM_FEE_MEMBERSHIP, Type.FEE);
  public static final CatalogRelation REF_SURCHARGE_FEE_MEMBERSHIP_SURCHARGE = catalogRelation(
      Type.SURCHARGE_FEE_MEMBERSHIP, Type.SURCHARGE);
  public static final CatalogRelation REF_SURCHARGE_FEE_MEMBERSHIP_TAX = catalogRelation(
      Type.SURCHARGE_FEE_MEMBERSHIP, Type.FEE);
  public static final CatalogRelation REF_ITEM_CATEGORY = catalogRelation(
      Type.ITEM, Type.MENU_CATEGORY);
  public static final CatalogRelation REF_ITEM_IMAGE = catalogRelation(Type.ITEM, Type.ITEM_IMAGE);
  public static final CatalogRelation REF_ITEM_PAGE_MEMBERSHIP = catalogRelation(
      Type.ITEM_PAGE_MEMBERSHIP, Type.PAGE);
  public static final CatalogRelation REF_LIST_MEMBERSHIP_ITEM = catalogRelation(
      Type.ITEM_ITEM_MODIFIER_LIST_MEMBERSHIP, Type.ITEM);
  public static final CatalogRelation REF_LIST_MEMBERSHIP_LIST = catalogRelation(
      Type.ITEM_ITEM_MODIFIER_LIST_MEMBERSHIP, Type.ITEM_MODIFIER_LIST);
  /**
   * The menu group side of this relation is typed TAG, as it is in the other menu group constants.
   */
  public static final CatalogRelation REF_MENU_MENU_GROUP = catalogRelation(
      Type.MENU, Type.TAG);
  public static final CatalogRelation REF_MENU_GROUP_MEMBERSHIP_ITEM = catalogRelation(
      Type.MENU_GROUP_MEMBERSHIP, Type.ITEM);
  public static final CatalogRelation REF_MENU_GROUP_MEMBERSHIP_TAG = catalogRelation(
      Type.MENU_GROUP_MEMBERSHIP, Type.TAG);
  public static final CatalogRelation REF_PAGE_MENU_GROUP = catalogRelation(
      Type.PAGE, Type.TAG);
  public static final CatalogRelation REF_FLOOR_PLAN_TILE_FLOOR_PLAN = catalogRelation(
      Type.FLOOR_PLAN_TILE, Type.FLOOR_PLAN);
  public static final CatalogRelation REF_VARIATION_ITEM = catalogRelation(
      Type.ITEM_VARIATION, Type.ITEM);
  public static final CatalogRelation REF_PAGE_MEMBERSHIP_PAGE = catalogRelation(
      Type.ITEM_PAGE_MEMBERSHIP, Type.PAGE);
  /**
   * This is the same pair of types that CatalogPricingRule.getRelations builds for a rule's
   * validity time period IDs.
   */
  public static final CatalogRelation REF_RULE_TIME_PERIOD = catalogRelation(
      Type.PRICING_RULE, Type.TIME_PERIOD);
}
