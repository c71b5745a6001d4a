package com.squareup.shared.catalog.models;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.api.items.PricingRule;
import com.squareup.api.items.Type;
import com.squareup.shared.ical.rrule.RecurrenceRuleConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import shadow.com.squareup.api.sync.ObjectId;
import shadow.com.squareup.api.sync.ObjectWrapper;
import shadow.com.squareup.wire.Wire;

/**
 * A catalog pricing rule.
 *
 * A catalog pricing rule wraps a singular {@link PricingRule} catalog object. The rule encapsulates
 * a discount to be applied when the order matches certain criteria like when it contains certain
 * products and is within a time period.
 *
 */
@ObjectiveCName("CTGCatalogPricingRule")
public final class CatalogPricingRule extends CatalogObject<PricingRule> {
  /**
   * Builder for a pricing rule. The rule message and its wrapper are built side by side and joined
   * only in build().
   */
  public static final class Builder {
    private final ObjectWrapper.Builder wrapper;
    private final PricingRule.Builder pricingRule;

    public Builder() {
      // The new wrapper's object id is copied into the rule, so the rule and its wrapper carry the
      // same id.
      wrapper = CatalogObjectType.PRICING_RULE.createWrapper();
      pricingRule = new PricingRule.Builder().id(wrapper.object_id.id);
    }

    public Builder(CatalogPricingRule rule) {
      // Starts from builders of the existing rule's wrapper and its pricing_rule. Edits land in
      // these builders, not in the immutable messages of the rule passed in.
      wrapper = rule.getBackingObject().newBuilder();
      pricingRule = wrapper.pricing_rule.newBuilder();
    }

    public Builder setName(String name) {
      pricingRule.name(name);
      return this;
    }

    /**
     * Null clears validity. Otherwise each raw id is wrapped as a TIME_PERIOD object id, keeping
     * input order and any duplicates.
     */
    public Builder setValidity(List<String> timePeriodIds) {
      if (timePeriodIds == null) {
        pricingRule.validity(null);
        return this;
      }

      final List<ObjectId> objectIds = new ArrayList<>(timePeriodIds.size());
      for (String id : timePeriodIds) {
        objectIds.add(CatalogObjectType.TIME_PERIOD.wrapId(id));
      }
      pricingRule.validity(objectIds);
      return this;
    }

    /**
     * Null clears the reference; a non-null id is wrapped as a PRODUCT_SET id. The apply and
     * exclude setters below follow the same rule.
     */
    public Builder setMatchProducts(String matchProductsId) {
      if (matchProductsId == null) {
        pricingRule.match_products(null);
        return this;
      }

      final ObjectId objectId = CatalogObjectType.PRODUCT_SET.wrapId(matchProductsId);
      pricingRule.match_products(objectId);
      return this;
    }

    public Builder setApplyProducts(String applyProductsId) {
      if (applyProductsId == null) {
        pricingRule.apply_products(null);
        return this;
      }

      final ObjectId objectId = CatalogObjectType.PRODUCT_SET.wrapId(applyProductsId);
      pricingRule.apply_products(objectId);
      return this;
    }

    public Builder setExcludeProducts(String excludeProductsId) {
      if (excludeProductsId == null) {
        pricingRule.exclude_products(null);
        return this;
      }

      final ObjectId objectId = CatalogObjectType.PRODUCT_SET.wrapId(excludeProductsId);
      pricingRule.exclude_products(objectId);
      return this;
    }

    /**
     * The discount is referenced as a DISCOUNT object id; null clears it.
     */
    public Builder setDiscount(String id) {
      if (id == null) {
        pricingRule.discount_id(null);
        return this;
      }

      final ObjectId objectId = CatalogObjectType.DISCOUNT.wrapId(id);
      pricingRule.discount_id(objectId);
      return this;
    }

    /**
     * Stored as given. It is parsed only when read back through validFrom(TimeZone) on the built
     * rule.
     */
    public Builder setValidFrom(String dateTime) {
      pricingRule.valid_from(dateTime);
      return this;
    }

    public Builder setValidUntil(String dateTime) {
      pricingRule.valid_until(dateTime);
      return this;
    }

    public Builder setStackable(PricingRule.Stackable stackable) {
      pricingRule.stackable(stackable);
      return this;
    }

    public Builder setApplicationMode(PricingRule.ApplicationMode applicationMode) {
      pricingRule.application_mode(applicationMode);
      return this;
    }

    public Builder setDiscountTargetSccope(PricingRule.DiscountTargetScope discountTargetScope) {
      pricingRule.discount_target_scope(discountTargetScope);
      return this;
    }

    /**
     * Takes a primitive int, so this setter can set the limit but never clear it.
     */
    public Builder setMaxApplicationsPerAttachment(int maxApplicationsPerAttachment) {
      pricingRule.max_applications_per_attachment(maxApplicationsPerAttachment);
      return this;
    }

    /**
     * Builder getters read the in-progress rule. An unset name reads as an empty string and unset
     * references read as null.
     */
    public String getName() {
      return Wire.get(pricingRule.name, "");
    }

    /**
     * Returns a new list of raw ids, which is empty rather than null when validity is unset.
     */
    public List<String> getValidity() {
      final List<ObjectId> objectIds = Wire.get(pricingRule.validity, Collections.emptyList());
      final List<String> strings = new ArrayList<>(objectIds.size());
      for (ObjectId objectId : objectIds) {
        strings.add(objectId.id);
      }
      return strings;
    }

    public String getMatchProducts() {
      if (pricingRule.match_products == null) {
        return null;
      }
      return pricingRule.match_products.id;
    }

    public String getApplyProducts() {
      if (pricingRule.apply_products == null) {
        return null;
      }
      return pricingRule.apply_products.id;
    }

    public String getExcludeProducts() {
      if (pricingRule.exclude_products == null) {
        return null;
      }
      return pricingRule.exclude_products.id;
    }

    public String getDiscountId() {
      if (pricingRule.discount_id == null) {
        return null;
      }
      return pricingRule.discount_id.id;
    }

    /**
     * These return null when unset, unlike the matching getters on the built rule, which fall back
     * to proto defaults.
     */
    public PricingRule.Stackable getStackable() {
      return pricingRule.stackable;
    }

    public PricingRule.ApplicationMode getApplicationMode() {
      return pricingRule.application_mode;
    }

    public PricingRule.DiscountTargetScope getDiscountTargetScope() {
      return pricingRule.discount_target_scope;
    }

    /**
     * Sets the same id on the wrapper and the rule so they stay equal. An empty ObjectId is the
     * base if the wrapper has none.
     */
    public Builder setIdForTest(String id) {
      final ObjectId oid = Wire.get(wrapper.object_id, new ObjectId.Builder().build());
      wrapper.object_id = oid.newBuilder().id(id).build();
      pricingRule.id(id);
      return this;
    }

    public CatalogPricingRule build() {
      wrapper.pricing_rule(pricingRule.build());
      return new CatalogPricingRule(wrapper.build());
    }
  }

  public CatalogPricingRule(ObjectWrapper backingObject) {
    super(backingObject);
  }

  /**
   * The discount relation is keyed by the referenced object's own type, read from its ObjectId,
   * and is left out when no discount is set. The time period relation is always present, with an
   * empty list when validity is unset. LinkedHashMap keeps this insertion order.
   */
  @Override public Map<CatalogRelation, List<String>> getRelations() {
    Map<CatalogRelation, List<String>> relations = new LinkedHashMap<>();
    if (getDiscountObject() != null) {
      relations.put(new CatalogRelation(Type.PRICING_RULE, getDiscountObject().type.type),
          Collections.singletonList(getDiscountId()));
    }
    relations.put(new CatalogRelation(Type.PRICING_RULE, Type.TIME_PERIOD), getValidity());
    return Collections.unmodifiableMap(relations);
  }

  @Override public List<Type> getReferentTypes() {
    // A fixed list, whichever references this rule actually sets.
    return Arrays.asList(Type.TIME_PERIOD, Type.DISCOUNT);
  }

  @Override public String getSortText() {
    return getName();
  }

  public String getName() {
    return Wire.get(object().name, "");
  }

  /**
   * Gets a list of IDs of {@link com.squareup.api.items.TimePeriod} time periods.
   */
  public List<String> getValidity() {
    final List<ObjectId> objectIds = Wire.get(object().validity, Collections.emptyList());
    final List<String> strings = new ArrayList<>(objectIds.size());
    for (ObjectId objectId : objectIds) {
      strings.add(objectId.id);
    }
    return strings;
  }

  /**
   * @return ID of the {@link ProductSet}  to match in order for the discount to be eligible for
   *     application.
   */
  public String getMatchProductSetId() {
    return object().match_products.id;
  }

  /**
   * @return ID of the {@link ProductSet}  to apply the discount to, falling back on
   *     {@link #getMatchProductSetId()} if not present.
   *
   */
  public String getApplyOrMatchProductSetId() {
    if (object().apply_products == null) {
      return getMatchProductSetId();
    }
    return object().apply_products.id;
  }

  /**
   * @return ID of the {@link ProductSet}  to apply the discount to if present, {@code null}
   *     otherwise
   */
  public String getApplyProductSetId() {
    if (object().apply_products == null) {
      return null;
    }
    return object().apply_products.id;
  }

  /**
   * @return ID of the {@link ProductSet}  to exclude from the discount application if present,
   *     {@code null} otherwise
   */
  public String getExcludeProductSetId() {
    if (object().exclude_products == null) {
      return null;
    }
    return object().exclude_products.id;
  }

  public PricingRule.ExcludeStrategy getExcludeStrategy() {
    return Wire.get(object().exclude_strategy, PricingRule.DEFAULT_EXCLUDE_STRATEGY);
  }

  private ObjectId getDiscountObject() {
    return object().discount_id;
  }

  /**
   * @return ID of the {@link com.squareup.api.items.Discount} to apply when matched
   */
  public String getDiscountId() {
    return object().discount_id == null ? null : object().discount_id.id;
  }

  /**
   * Gets the first date and time at which the pricing rule is active.
   */
  public String getValidFrom() {
    // Unset reads as an empty string, which validFrom(TimeZone) treats as having no start time.
    return Wire.get(object().valid_from, "");
  }

  /**
   * Returns a {@link Date} instance representing the time starting at which
   * the pricing rule can be applied.
   *
   * Returns null if the valid from time is not set.
   */
  public Date validFrom(TimeZone current) {
    // An empty value yields null without parsing. Otherwise the string is interpreted in the given
    // zone.
    String validFrom = getValidFrom();
    return validFrom != null && !validFrom.isEmpty()
        ? RecurrenceRuleConverter.parseDateTime(validFrom, current)
        : null;
  }

  /**
   * Gets the last date and time at which the pricing rule is active.
   */
  public String getValidUntil() {
    // Unset reads as an empty string, which validUntil(TimeZone) treats as having no end time.
    return Wire.get(object().valid_until, "");
  }

  /**
   * Returns a {@link Date} instance representing the time past which
   * the pricing rule can no longer be applied to an order.
   *
   * Returns null if the valid until time is not set.
   */
  public Date validUntil(TimeZone current) {
    String validUntil = getValidUntil();
    return validUntil != null && !validUntil.isEmpty()
        ? RecurrenceRuleConverter.parseDateTime(validUntil, current)
        : null;
  }

  /**
   * Unset fields fall back to PricingRule's declared defaults rather than null.
   */
  public PricingRule.Stackable getStackable() {
    return Wire.get(object().stackable, PricingRule.DEFAULT_STACKABLE);
  }

  public PricingRule.ApplicationMode getApplicationMode() {
    return Wire.get(object().application_mode, PricingRule.DEFAULT_APPLICATION_MODE);
  }

  public PricingRule.DiscountTargetScope getDiscountTargetScope() {
    return Wire.get(object().discount_target_scope, PricingRule.DEFAULT_DISCOUNT_TARGET_SCOPE);
  }

  /**
   * Unboxed to int after the default is applied.
   */
  public int getMaxApplicationsPerAttachment() {
    return Wire.get(object().max_applications_per_attachment,
        PricingRule.DEFAULT_MAX_APPLICATIONS_PER_ATTACHMENT);
  }

  /**
   * Prints getApplyProductSetId, not the match fallback, so an unset apply set shows as null.
   */
  @Override public String toString() {
    return String.format("%s{id=%s, name=%s, match_product_set=%s, apply_product_set=%s, "
            + "exclude_product_set=%s, discount=%s}",
        getClass().getSimpleName(),
        getId(),
        getName(),
        getMatchProductSetId(),
        getApplyProductSetId(),
        getExcludeProductSetId(),
        getDiscountId());
  }
}
