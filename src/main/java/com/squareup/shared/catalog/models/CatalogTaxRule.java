/*
 * Wraps a TaxRule. The rule has an action type, a condition (a dining-option predicate and price
 * limits), a tax set, an item set and an optional exempt product set. Readers convert stored
 * amounts to Money through Dineros, and most of them return null or an empty list when a part is
 * absent. createForTest builds a complete rule in one step. The nested Builder edits a TaxRule
 * builder held next to its wrapper, and each condition setter replaces the whole condition, so
 * only the last one called survives.
 */
package com.squareup.shared.catalog.models;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.api.items.EnablingActionType;
import com.squareup.api.items.ItemSetConfiguration;
import com.squareup.api.items.ObjectFilter;
import com.squareup.api.items.ObjectPredicate;
import com.squareup.api.items.TaxRule;
import com.squareup.api.items.TaxSetConfiguration;
import com.squareup.protos.common.Money;
import com.squareup.shared.catalog.utils.Dineros;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import shadow.com.squareup.api.sync.ObjectId;
import shadow.com.squareup.api.sync.ObjectWrapper;
import shadow.com.squareup.wire.Wire;

/**
 * An immutable wrapper around {@link TaxRule}.
 */
@ObjectiveCName("CTGCatalogTaxRule")
public final class CatalogTaxRule extends CatalogObject<TaxRule> {

  /**
   * Creates a tax rule for tests.
   */
  public static CatalogTaxRule createForTest(
      String id,
      String name,
      List<String> diningOptionIds,
      boolean allTaxes,
      List<String> taxIds,
      boolean allItems,
      List<String> itemIds,
      Boolean appliesToCustomAmounts) {

    // The caller's id becomes both the wrapper id and the TaxRule id.
    ObjectWrapper.Builder wrapper = CatalogObjectType.TAX_RULE.createWrapper(id);
    List<ObjectId> diningOptionObjectIds = new ArrayList<>();
    // All three id lists must be non-null, even when allTaxes or allItems makes a list unused,
    // because each one is iterated here.
    for (String diningOptionId : diningOptionIds) {
      diningOptionObjectIds.add(new ObjectId.Builder().id(diningOptionId).build());
    }
    List<ObjectId> taxObjectIds = new ArrayList<>();
    for (String taxId : taxIds) {
      taxObjectIds.add(new ObjectId.Builder().id(taxId).build());
    }
    List<ObjectId> itemObjectIds = new ArrayList<>();
    for (String itemId : itemIds) {
      itemObjectIds.add(new ObjectId.Builder().id(itemId).build());
    }
    // Rules made this way always use the DISABLE action, and their condition holds only a
    // dining-option IN predicate.
    return new CatalogTaxRule(wrapper
        .tax_rule(new TaxRule.Builder()
            .id(id)
            .name(name)
            .action_type(EnablingActionType.DISABLE)
            .condition(new TaxRule.Condition.Builder()
                .dining_option_predicate(new ObjectPredicate.Builder()
                    .object_id(diningOptionObjectIds)
                    .type(ObjectPredicate.Type.IN)
                    .build())
                .build())
            .tax_config(new TaxSetConfiguration.Builder()
                .filter(allTaxes ? ObjectFilter.ALL : ObjectFilter.INCLUDE)
                .tax(allTaxes ? (List<ObjectId>) Collections.EMPTY_LIST : taxObjectIds)
                .build())
            .item_config(new ItemSetConfiguration.Builder()
                .filter(allItems ? ObjectFilter.ALL : ObjectFilter.INCLUDE)
                .item(allItems ? (List<ObjectId>) Collections.EMPTY_LIST : itemObjectIds)
                .applies_to_custom_amounts(appliesToCustomAmounts)
                .build())
            .build())
      .build());
  }

  public CatalogTaxRule(ObjectWrapper backingWrapper) {
    super(backingWrapper);
  }

  public String getName() {
    return Wire.get(object().name, "");
  }

  public TaxRule.Condition getCondition() {
    return object().condition;
  }

  public List<String> getDiningOptionIds() {
    final TaxRule.Condition condition = getCondition();

    // Only an IN predicate yields ids. A missing condition, a missing predicate or a predicate of
    // any other type gives an empty list.
    if (condition == null
        || condition.dining_option_predicate == null
        || condition.dining_option_predicate.type != ObjectPredicate.Type.IN) {
      return Collections.emptyList();
    }

    // A predicate without an object_id list is treated as having no ids.
    final List<ObjectId> objectIds = Wire.get(
        object().condition.dining_option_predicate.object_id,
        Collections.<ObjectId>emptyList());
    final List<String> idList = new ArrayList<>(objectIds.size());
    for (ObjectId objectId : objectIds) {
      // Ids are copied as they are, so an ObjectId with no id adds null to the list.
      idList.add(objectId.id);
    }
    return idList;
  }

  public Money getMaxItemPrice() {
    final TaxRule.Condition condition = getCondition();
    // Returns null when there is no condition or no limit; otherwise the stored amount is
    // converted with Dineros.toMoney. The two getters that follow work the same way.
    if (condition == null) return null;
    return condition.max_item_price == null
        ? null
        : Dineros.toMoney(condition.max_item_price);
  }

  public Money getMaxTotalAmount() {
    final TaxRule.Condition condition = getCondition();
    if (condition == null) return null;
    return condition.max_total_amount == null
        ? null
        : Dineros.toMoney(condition.max_total_amount);
  }

  public Money getMinItemPrice() {
    final TaxRule.Condition condition = getCondition();
    if (condition == null) return null;
    return condition.min_item_price == null
        ? null
        : Dineros.toMoney(condition.min_item_price);
  }

  public EnablingActionType getEnablingActionType() {
    // An unset action type reads as TaxRule.DEFAULT_ACTION_TYPE.
    return Wire.get(object().action_type, TaxRule.DEFAULT_ACTION_TYPE);
  }

  public TaxSetConfiguration getTaxSetConfiguration() {
    // This returns the raw config, which can be null, with no default filled in; the same holds
    // for getItemSetConfiguration.
    return object().tax_config;
  }

  public ItemSetConfiguration getItemSetConfiguration() {
    return object().item_config;
  }

  /**
   * May return null.
   */
  public String getExemptProductSetId() {
    return object().exempt_product_set == null
        ? null
        : object().exempt_product_set.id;
  }

  public static final class Builder {
    private final ObjectWrapper.Builder wrapper;
    private final TaxRule.Builder taxRule;

    /**
     * Use to create a new tax rule from scratch
     */
    public Builder() {
      wrapper = CatalogObjectType.TAX_RULE.createWrapper();
      // The TaxRule id is copied from the newly generated wrapper id so the two match.
      taxRule = new TaxRule.Builder()
          .id(wrapper.object_id.id);
    }

    /**
     * Use to create a new copy from existing one
     */
    public Builder(CatalogTaxRule source) {
      wrapper = source.getBackingObject().newBuilder();
      // The source wrapper must carry a tax_rule; edits start from a copy of it.
      taxRule = wrapper.tax_rule.newBuilder();
    }

    public Builder setName(String name) {
      taxRule.name(name);
      return Builder.this;
    }
    public Builder setTaxIds(List<String> taxIds) {
      List<ObjectId> taxObjectIds = new ArrayList<>();
      for (String taxId : taxIds) {
        taxObjectIds.add(new ObjectId.Builder().id(taxId).build());
      }
      // This replaces the whole tax config with an INCLUDE filter, so a previous ALL filter is
      // lost.
      taxRule.tax_config(new TaxSetConfiguration.Builder()
            .filter(ObjectFilter.INCLUDE)
            .tax(taxObjectIds)
            .build());
      return Builder.this;
    }
    public Builder setDiningOptionIds(List<String> diningOptionIds) {
      List<ObjectId> diningOptionObjectIds = new ArrayList<>();
      for (String diningOptionId : diningOptionIds) {
        diningOptionObjectIds.add(new ObjectId.Builder().id(diningOptionId).build());
      }
      // The whole condition is replaced, so price limits set earlier are dropped; for example,
      // setMaxItemPrice followed by setDiningOptionIds leaves only the dining-option predicate.
      taxRule.condition(new TaxRule.Condition.Builder()
            .dining_option_predicate(new ObjectPredicate.Builder()
                .type(ObjectPredicate.Type.IN)
                .object_id(diningOptionObjectIds)
                .build())
            .build());
      return Builder.this;
    }
    public Builder setMaxItemPrice(Money maxItemPrice) {
      // A null Money gives a condition with no maximum item price. Because this also replaces the
      // whole condition, any dining-option predicate or other limit set earlier is dropped.
      taxRule.condition(new TaxRule.Condition.Builder()
            .max_item_price(Dineros.toDineroOrNull(maxItemPrice))
            .build());
      return Builder.this;
    }
    public Builder setMaxTotalAmount(Money maxTotalAmount) {
      taxRule.condition(new TaxRule.Condition.Builder()
            .max_total_amount(Dineros.toDineroOrNull(maxTotalAmount))
            .build());
      return Builder.this;
    }
    public Builder setMinItemPrice(Money minItemPrice) {
      taxRule.condition(new TaxRule.Condition.Builder()
            .min_item_price(Dineros.toDineroOrNull(minItemPrice))
            .build());
      return Builder.this;
    }
    public Builder setExemptProducts(final String productSetIdOrNull) {
      // Null clears the exempt product set; any other value is wrapped as a PRODUCT_SET object id.
      if (productSetIdOrNull == null) {
        this.taxRule.exempt_product_set(null);
        return this;
      }

      this.taxRule.exempt_product_set(
          CatalogObjectType.PRODUCT_SET.wrapId(productSetIdOrNull));
      return this;
    }
  }
}
