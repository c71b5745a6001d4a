/*
 * Wraps a synced catalog object whose payload is an ItemVariation and exposes its fields, falling
 * back through Wire.get to the ItemVariation default constants, an empty string or an empty list
 * when a field is unset. It also supplies the sort text, parent-item relation, referent types and
 * search keywords used to index it. The nested Builder edits an ItemVariation builder next to the
 * ObjectWrapper builder, and build() copies the variation into the wrapper before wrapping it.
 * Most setters raise a dirty flag that toByteArray and fromByteArray carry along with the
 * serialized object. Setting a price switches the pricing type to fixed, and clearing it switches
 * it to variable.
 */
package com.squareup.shared.catalog.models;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.api.items.Intermission;
import com.squareup.api.items.ItemOptionValueForItemVariation;
import com.squareup.api.items.ItemVariation;
import com.squareup.api.items.MerchantCatalogObjectReference;
import com.squareup.api.items.PricingType;
import com.squareup.api.items.Type;
import com.squareup.protos.common.Money;
import com.squareup.shared.catalog.Queries;
import com.squareup.shared.catalog.connectv2.models.CatalogItemOptionValue;
import com.squareup.shared.catalog.engines.itemoptionassignment.ItemVariationWithOptions;
import com.squareup.shared.catalog.engines.itemoptionassignment.OptionValueIdPair;
import com.squareup.shared.catalog.logging.CatalogLogger;
import com.squareup.shared.catalog.utils.Dineros;
import com.squareup.shared.catalog.utils.PreconditionUtils;
import com.squareup.shared.catalog.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import shadow.com.squareup.api.sync.ObjectId;
import shadow.com.squareup.api.sync.ObjectWrapper;

import static java.util.Collections.emptyList;
import static shadow.com.squareup.wire.Wire.get;

/**
 * A catalog object backed by an {@link ItemVariation}.
 */
@ObjectiveCName("CTGCatalogItemVariation")
public final class CatalogItemVariation extends CatalogObject<ItemVariation>
    implements SupportsSearch {

  public CatalogItemVariation(ObjectWrapper backingObject) {
    super(backingObject);
  }

  public String getName() {
    return get(object().name, "");
  }

  public String getSku() {
    return get(object().sku, "");
  }

  public String getCatalogMeasurementUnitToken() {
    return get(object().measurement_unit_token, "");
  }

  /**
   * Returns the merchant catalog object token, or null if there is no catalog object reference.
   */
  @Override public String getMerchantCatalogObjectToken() {
    // A missing reference yields null here, not the empty string the other string getters fall
    // back to.
    return object().catalog_object_reference == null
        ? null
        : object().catalog_object_reference.catalog_object_token;
  }

  public int getOrdinal() {
    return get(object().ordinal, ItemVariation.DEFAULT_ORDINAL);
  }

  public long getDuration() {
    return get(object().service_duration, ItemVariation.DEFAULT_SERVICE_DURATION);
  }

  public String getPriceDescription() {
    return get(object().price_description, "");
  }

  public long getTransitionTime() {
    return get(object().transition_time, ItemVariation.DEFAULT_TRANSITION_TIME);
  }

  public Money getNoShowFee() {
    // An unset fee reaches Dineros.toMoney as null; no default amount is supplied.
    return Dineros.toMoney(get(object().no_show_fee_money, null));
  }

  public boolean getAvailableOnOnlineBookingSite() {
    return get(
        object().available_on_online_booking_site,
        ItemVariation.DEFAULT_AVAILABLE_ON_ONLINE_BOOKING_SITE);
  }

  public List<String> getEmployeeTokens() {
    return get(object().employee_tokens, emptyList());
  }

  public List<Intermission> getIntermissions() {
    return get(object().intermissions, emptyList());
  }

  public List<String> getResources() {
    return get(object().resource_tokens, emptyList());
  }

  /**
   * @return true for variable pricing, and also for fixed pricing without a price.
   */
  public boolean isVariablePricing() {
    // An unset pricing_type counts as ItemVariation.DEFAULT_PRICING_TYPE.
    boolean isVariablePricing = PricingType.VARIABLE_PRICING.equals(
        get(
            object().pricing_type,
            ItemVariation.DEFAULT_PRICING_TYPE));

    // A fixed-priced variation with no price is logged remotely instead of thrown and is then
    // reported as variable pricing. For example, FIXED_PRICING with price unset logs the exception
    // and returns true.
    if (!isVariablePricing && getPrice() == null) {
      IllegalStateException illegalStateException = new IllegalStateException(
          "The FIXED_PRICING ItemVariation doesn't have price.");
      CatalogLogger.Logger.remoteLog(illegalStateException);
      isVariablePricing = true;
    }
    return isVariablePricing;
  }

  /**
   * @return the amount of money that this item costs, or null if no price is set.
   */
  public Money getPrice() {
    return Dineros.toMoney(get(object().price, null));
  }

  /**
   * Returns the containing item's id.
   */
  public String getItemId() {
    ItemVariation variation = object();
    // A missing item reference or id gives "", which getRelations reads as having no parent item.
    return (variation.item != null && variation.item.id != null) ? variation.item.id : "";
  }

  /**
   * @return whether inventory is tracked.
   */
  public boolean isInventoryTracked() {
    return get(
        object().track_inventory,
        ItemVariation.DEFAULT_TRACK_INVENTORY);
  }

  /**
   * @return whether the inventory alert type is low quantity.
   */
  public boolean isInventoryAlertEnabled() {
    return get(
        object().inventory_alert_type,
        ItemVariation.DEFAULT_INVENTORY_ALERT_TYPE)
        == ItemVariation.InventoryAlertType.LOW_QUANTITY;
  }

  /**
   * @return the inventory alert threshold.
   */
  public long getInventoryAlertThreshold() {
    return get(
        object().inventory_alert_threshold,
        ItemVariation.DEFAULT_INVENTORY_ALERT_THRESHOLD);
  }

  /**
   * Returns all associated item option values.
   */
  public List<ItemOptionValueForItemVariation> getAllItemOptionValues() {
    // Returned straight from the proto, with no empty-list fallback applied here.
    return object().item_option_values;
  }

  /**
   * @return the composition token, or an empty string if none is set.
   */
  public String getCompositionToken() {
    return get(object().compositionToken, "");
  }

  /**
   * @return whether the item variation can be sold.
   */
  public boolean isSellable() {
    return get(
        object().sellable,
        ItemVariation.DEFAULT_SELLABLE);
  }

  /**
   * @return whether the item's quantity in stock is counted.
   */
  public boolean isStockable() {
    return get(
        object().stockable,
        ItemVariation.DEFAULT_STOCKABLE);
  }

  @Override public String getSortText() {
    // Variations sort by ordinal, formatted through Queries.fixedLengthOrdinal, not by name.
    return Queries.fixedLengthOrdinal(getOrdinal());
  }

  @Override public Map<CatalogRelation, List<String>> getRelations() {
    String itemId = getItemId();
    // Without a parent item id there are no relations; otherwise there is exactly one
    // REF_VARIATION_ITEM entry pointing at that item.
    if (itemId.equals("")) {
      return Collections.emptyMap();
    }
    return Collections.singletonMap(CatalogRelation.REF_VARIATION_ITEM,
        Collections.singletonList(itemId));
  }

  @Override public List<Type> getReferentTypes() {
    return Collections.singletonList(Type.ITEM);
  }

  @Override public List<String> searchKeywords() {
    return StringUtils.normalizedKeywordsForWordPrefixSearchWithSpecialCharactersIgnored(getName());
  }

  /** A builder for {@link CatalogItemVariation}. */
  public static final class Builder implements ItemVariationWithOptions {
    /**
     * Object wrapper that build() fills with the current variation.
     */
    private final ObjectWrapper.Builder wrapper;
    /**
     * Payload under edit; every getter and setter of the builder works on this, not on the
     * wrapper's stored copy.
     */
    private final ItemVariation.Builder variation;
    /**
     * True once any dirtying setter has run, or for a brand-new variation; it is persisted by
     * toByteArray.
     */
    private boolean dirty;

    /** Creates a builder for a new variation of the given item. */
    public Builder(String itemId) {
      wrapper = CatalogObjectType.ITEM_VARIATION.createWrapper();
      // The variation's id is taken from the freshly created wrapper id so the two match.
      variation = new ItemVariation.Builder().id(wrapper.object_id.id);
      setItemId(itemId);
      // A new variation starts with no price and variable pricing, and with ordinal 0.
      clearPrice();
      setOrdinal(0);
      dirty = true;
    }

    /** Creates a builder from the given item variation. */
    public Builder(CatalogItemVariation variation) {
      // Dirty stays false because this is an unedited copy of an existing variation; it reads
      // wrapper.item_variation without a null check, unlike fromByteArray.
      wrapper = variation.getBackingObject().newBuilder();
      this.variation = wrapper.item_variation.newBuilder();
    }

    public byte[] toByteArray() {
      // Calls build() first, which also writes the current variation into the wrapper, then
      // serializes with the dirty flag as prefix.
      return CatalogObject.toByteArrayWithDirtyPrefix(build().getBackingObject(), dirty);
    }

    public static CatalogItemVariation.Builder fromByteArray(byte[] bytes) {
      boolean dirty = CatalogObject.dirtyFlag(bytes);
      ObjectWrapper.Builder wrapper = CatalogObject.fromByteArrayWithDirtyFlag(bytes);
      // A stored wrapper with no item_variation starts from an empty variation builder.
      ItemVariation.Builder variation = wrapper.item_variation == null
          ? new ItemVariation.Builder()
          : wrapper.item_variation.newBuilder();
      return new CatalogItemVariation.Builder(wrapper, variation, dirty);
    }

    private Builder(ObjectWrapper.Builder wrapper, ItemVariation.Builder variation, boolean dirty) {
      this.wrapper = wrapper;
      this.variation = variation;
      this.dirty = dirty;
    }

    public String getName() {
      return get(variation.name, "");
    }

    @Override public String getId() {
      return (wrapper.object_id != null && wrapper.object_id.id != null)
          ? wrapper.object_id.id
          : "";
    }

    @Override public String getItemId() {
      // Reads the item id by building the whole object, so the variation is copied into the
      // wrapper as a side effect.
      return build().getItemId();
    }

    public Builder setName(String name) {
      dirty = true;
      variation.name(name);
      return this;
    }

    public String getSku() {
      return get(variation.sku, "");
    }

    public Builder setSku(String sku) {
      dirty = true;
      variation.sku(sku);
      return this;
    }

    /**
     * Associates an item option value with the item variation
     */
    @Override
    public Builder addOptionValue(CatalogItemOptionValue itemOptionValue) {
      // Appends the (option id, value uid) pair without checking for an existing one and without
      // marking the builder dirty.
      String itemOptionID = itemOptionValue.getItemOptionID();
      String uid = itemOptionValue.getUid();
      ItemOptionValueForItemVariation assignment = new ItemOptionValueForItemVariation(
          itemOptionID,
          uid);
      variation.item_option_values.add(assignment);
      return this;
    }

    /**
     * Reorders the order of option values
     */
    @Override
    public Builder reorderOption(String itemOptionId, int fromIndex, int toIndex) {
      // The entry at fromIndex must belong to itemOptionId or checkState fails. toIndex applies
      // after the removal: for [A, B, C], moving A from 0 to 2 gives [B, C] and then [B, C, A].
      ItemOptionValueForItemVariation assignment = variation.item_option_values.get(fromIndex);
      PreconditionUtils.checkState(assignment.item_option_id.equals(itemOptionId),
          "itemOption with id: " + itemOptionId + " is unavailable in the variation.");
      variation.item_option_values.remove(fromIndex);
      variation.item_option_values.add(toIndex, assignment);
      return this;
    }

    /**
     * Removes the given item option value
     */
    @Override
    public Builder removeOptionValue(CatalogItemOptionValue itemOptionValue) {
      String itemOptionID = itemOptionValue.getItemOptionID();
      String uid = itemOptionValue.getUid();
      ItemOptionValueForItemVariation assignment = new ItemOptionValueForItemVariation(
          itemOptionID,
          uid);
      // Matches by value against a newly built assignment; List.remove(Object) drops only the
      // first equal entry and leaves the list unchanged if none matches.
      variation.item_option_values.remove(assignment);
      return this;
    }

    /**
     * Clears the item option value assignments
     */
    public Builder removeAllOptionValues() {
      variation.item_option_values.clear();
      return this;
    }

    public Builder setItemId(String itemId) {
      dirty = true;
      // The item id is stored as an ITEM-typed object reference, which getItemId later unwraps.
      variation.item(CatalogObjectType.ITEM.wrapId(itemId));
      return this;
    }

    public int getOrdinal() {
      return get(variation.ordinal, ItemVariation.DEFAULT_ORDINAL);
    }

    public Builder setOrdinal(int ordinal) {
      dirty = true;
      variation.ordinal(ordinal);
      return this;
    }

    public long getDuration() {
      return get(variation.service_duration, ItemVariation.DEFAULT_SERVICE_DURATION);
    }

    public Builder setDuration(long duration) {
      dirty = true;
      variation.service_duration(duration);
      return this;
    }

    public String getPriceDescription() {
      return get(variation.price_description, "");
    }

    public Builder setPriceDescription(String priceDescription) {
      dirty = true;
      variation.price_description(priceDescription);
      return this;
    }

    public long getTransitionTime() {
      return get(variation.transition_time, ItemVariation.DEFAULT_TRANSITION_TIME);
    }

    public Builder setTransitionTime(long transitionTime) {
      dirty = true;
      variation.transition_time(transitionTime);
      return this;
    }

    public Money getNoShowFee() {
      return Dineros.toMoney(get(variation.no_show_fee_money, null));
    }

    public Builder setNoShowFee(Money money) {
      dirty = true;
      // A null fee clears the field directly instead of passing null to Dineros.toDinero.
      if (money == null) {
        variation.no_show_fee_money(null);
      } else {
        variation.no_show_fee_money(Dineros.toDinero(money));
      }
      return this;
    }

    public boolean getAvailableOnOnlineBookingSite() {
      return get(
          variation.available_on_online_booking_site,
          ItemVariation.DEFAULT_AVAILABLE_ON_ONLINE_BOOKING_SITE);
    }

    public Builder setAvailableOnOnlineBookingSite(boolean available) {
      dirty = true;
      variation.available_on_online_booking_site(available);
      return this;
    }

    public List<String> getEmployeeTokens() {
      return get(variation.employee_tokens, emptyList());
    }

    public Builder setEmployeeTokens(List<String> employeeTokens) {
      dirty = true;
      variation.employee_tokens(employeeTokens);
      return this;
    }

    public List<Intermission> getIntermissions() {
      return get(variation.intermissions, emptyList());
    }

    public Builder setIntermissions(List<Intermission> intermissions) {
      dirty = true;
      variation.intermissions(intermissions);
      return this;
    }

    public List<String> getResourceTokens() {
      return get(variation.resource_tokens, emptyList());
    }

    public Builder setResourceTokens(List<String> resourceTokens) {
      dirty = true;
      variation.resource_tokens(resourceTokens);
      return this;
    }

    /**
     * Clear the price and set the pricing logic as variable pricing.
     */
    public Builder clearPrice() {
      dirty = true;
      // Price and pricing type are changed together so that isVariablePricing stays consistent
      // with the stored price.
      variation.price(null);
      variation.pricing_type(PricingType.VARIABLE_PRICING);
      return this;
    }

    /**
     * Whether this item variation sets a variable price.
     */
    public boolean isVariablePricing() {
      return PricingType.VARIABLE_PRICING.equals(
          get(variation.pricing_type, ItemVariation.DEFAULT_PRICING_TYPE));
    }

    public Money getPrice() {
      // Returns null under variable pricing even if a price field is still stored, unlike
      // CatalogItemVariation.getPrice, which reads the field directly.
      if (isVariablePricing()) {
        return null;
      } else {
        return Dineros.toMoney(get(variation.price, null));
      }
    }

    public Builder setPrice(Money price) {
      dirty = true;
      // Always converts the price; callers holding a possibly null price go through
      // setOrClearPrice, which clears instead.
      variation.price(Dineros.toDinero(price));
      variation.pricing_type(PricingType.FIXED_PRICING);
      return this;
    }

    public Builder setOrClearPrice(Money price) {
      if (price == null) {
        return clearPrice();
      } else {
        return setPrice(price);
      }
    }

    public boolean isDirty() {
      return dirty;
    }

    public Builder setTrackInventory(Boolean enabled) {
      dirty = true;
      variation.track_inventory(enabled);
      return this;
    }

    public Builder setInventoryAlertType(ItemVariation.InventoryAlertType alertType) {
      dirty = true;
      variation.inventory_alert_type(alertType);
      return this;
    }

    public Builder setInventoryAlertThreshold(Long threshold) {
      dirty = true;
      variation.inventory_alert_threshold(threshold);
      return this;
    }

    /** Sets the id on both the wrapper and the item variation. */
    public Builder setId(String id) {
      // Replaces only the id on the existing ObjectId, keeping its other fields, or starts from an
      // empty ObjectId when the wrapper has none. The variation id is then set to the same value
      // so the two stay equal; the dirty flag is not touched.
      ObjectId contentId = get(wrapper.object_id, new ObjectId.Builder().build());
      wrapper.object_id = contentId.newBuilder().id(id).build();
      variation.id(id);
      return this;
    }

    public Builder setMerchantCatalogObjectReference(
        MerchantCatalogObjectReference merchantCatalogObjectReference) {
      // This setter, like those for the measurement unit, composition token, sellable and
      // stockable flags, leaves the dirty flag unchanged.
      variation.catalog_object_reference(merchantCatalogObjectReference);
      return this;
    }

    /** For use in tests; creates a {@link MerchantCatalogObjectReference}. */
    @ObjectiveCName("setMerchantCatalogObjectTokenForTestingWithToken:")
    public Builder setMerchantCatalogObjectTokenForTesting(String merchantCatalogObjectToken) {
      setMerchantCatalogObjectReference(
          new MerchantCatalogObjectReference.Builder()
              .catalog_object_token(merchantCatalogObjectToken)
              .build());
      return this;
    }

    public Builder setCatalogMeasurementUnitToken(String catalogMeasurementUnitToken) {
      variation.measurement_unit_token(catalogMeasurementUnitToken);
      return this;
    }

    public String getCatalogMeasurementUnitToken() {
      return get(variation.measurement_unit_token, "");
    }

    /**
     * Set the composition token for this item variation.
     */
    public Builder setCompositionToken(String compositionToken) {
      variation.compositionToken(compositionToken);
      return this;
    }

    /**
     * @return the composition token, or an empty string if none is set.
     */
    public String getCompositionToken() {
      return get(variation.compositionToken, "");
    }

    public Builder setSellable(boolean sellable) {
      variation.sellable(sellable);
      return this;
    }

    public boolean isSellable() {
      return get(
          variation.sellable,
          ItemVariation.DEFAULT_SELLABLE);
    }

    public Builder setStockable(boolean stockable) {
      variation.stockable(stockable);
      return this;
    }

    public boolean isStockable() {
      return get(
          variation.stockable,
          ItemVariation.DEFAULT_STOCKABLE);
    }

    @Override public List<OptionValueIdPair> copyOptionValueIdPairs() {
      List<OptionValueIdPair> pairs = new ArrayList<>();
      // Pairs come from the built object's option values in list order, so this also writes the
      // current variation into the wrapper.
      for (ItemOptionValueForItemVariation optionValueId : build().getAllItemOptionValues()) {
        pairs.add(new OptionValueIdPair(
            optionValueId.item_option_id,
            optionValueId.item_option_value_id
        ));
      }
      return pairs;
    }

    public CatalogItemVariation build() {
      // The variation must be stored before wrapper.build() so the result carries the latest
      // edits; each call yields a new CatalogItemVariation from the current state.
      wrapper.item_variation(variation.build());
      return new CatalogItemVariation(wrapper.build());
    }
  }
}
