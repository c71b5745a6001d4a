package com.squareup.shared.catalog.connectv2.models;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.protos.connect.v2.common.Money;
import com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogItemOptionValueForItemVariation;
import com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogItemVariation;
import com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogObject;
import com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogObjectType;
import com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogPricingType;
import com.squareup.protos.connect.v2.merchant_catalog.resources.ItemVariationLocationOverrides;
import com.squareup.shared.catalog.utils.PreconditionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import shadow.com.squareup.wire.Wire;

/** Wrapper object for CatalogItemVariation */
@ObjectiveCName("CTGCatalogConnectV2ItemVariation")
public final class CatalogConnectV2ItemVariation extends CatalogConnectV2Object {

  public CatalogConnectV2ItemVariation(CatalogObject backingObject) {
    super(backingObject);
    // The base constructor runs first; this check then guarantees item_variation_data for every
    // getter below, which all dereference it without null checks.
    PreconditionUtils.nonNull(backingObject.item_variation_data, "Item variation data");
  }

  /** The name of the variation or empty if unset. */
  public String getName() {
    // Wire.get substitutes the empty string when the field is null, so callers never receive null.
    return Wire.get(backingObject.item_variation_data.name, "");
  }

  /** The SKU of the variation or empty if unset. */
  public String getSku() {
    return Wire.get(backingObject.item_variation_data.sku, "");
  }

  /**
   * Returns the price money for the variation at a specific location. The global price money is
   * returned if the location has no override or its override is fixed pricing without a price.
   *
   * @param locationID The id of the location that the price is needed for. Prices for the global
   *                   (all locations) case should be used in the case where there is not a
   *                   specific override pricing type or price for the requested location.
   */
  public Money getPriceForLocation(String locationID) {
    // The location id must be non-blank.
    PreconditionUtils.nonBlank(locationID, "Location Id");

    // Only the first override whose location_id matches is consulted; the loop stops on it either
    // way.
    for (ItemVariationLocationOverrides locationOverride :
        backingObject.item_variation_data.location_overrides) {
      if (locationOverride.location_id.equals(locationID)) {
        // A fixed pricing override with no price money falls back to the global price. Any other
        // override returns its own price money, which is null for variable pricing without one.
        if (locationOverride.pricing_type == CatalogPricingType.FIXED_PRICING
            && locationOverride.price_money == null) {
          break;
        } else {
          return locationOverride.price_money;
        }
      }
    }
    // Reached when no override matches or a fixed override lacks a price; the global price itself
    // may be null.
    return backingObject.item_variation_data.price_money;
  }

  /**
   * Returns the price description for the variation at a specific location, or the global
   * price description if the location does not have a price description set.
   *
   * @param locationID The id of the location that the price description is needed for. Price
   *                   descriptions for the global (all locations) case should be used in the
   *                   case where there is not a price description for the requested location.
   */
  public String getPriceDescriptionForLocation(String locationID) {
    PreconditionUtils.nonBlank(locationID, "Location Id");

    for (ItemVariationLocationOverrides locationOverride :
        backingObject.item_variation_data.location_overrides) {
      // As with prices, only the first override for the location is looked at.
      if (locationOverride.location_id.equals(locationID)) {
        if (locationOverride.price_description != null) {
          // Any non-null description wins, including an empty string; only null falls back to the
          // global one.
          return locationOverride.price_description;
        } else {
          // Else use the default price description set on the variation (below).
          break;
        }
      }
    }
    // May be null when neither the override nor the variation sets a description.
    return backingObject.item_variation_data.price_description;
  }

  /**
   * The measurement unit used to sell this item variation.
   * By default, quantities of this item in an order will be
   * measured in this measurement unit and pricing will be applied to
   * that quantity in that unit.
   */
  public String getMeasurementUnitId() {
    return Wire.get(
        backingObject.item_variation_data.measurement_unit_id,
        "");
  }

  /**
   * Returns all the options this item variation has including the order.
   *
   * The return value is not a defensive copy.
   */
  public List<CatalogItemOptionValueForItemVariation> getAllItemOptionValues() {
    return backingObject.item_variation_data.item_option_values;
  }

  /** Returns {@code true} if this item is variable price type, {@code false} otherwise. */
  public boolean isVariablePricing() {
    // An unset pricing_type is read as the proto default before comparing.
    return CatalogPricingType.VARIABLE_PRICING.equals(
        Wire.get(
            backingObject.item_variation_data.pricing_type,
            CatalogItemVariation.DEFAULT_PRICING_TYPE));
  }

  public static class Builder {
    private CatalogObject.Builder backingObject;
    private CatalogItemVariation.Builder itemVariation;

    public Builder() {
      // A fresh builder is typed ITEM_VARIATION so the built object maps to this wrapper's type;
      // the id stays unset until setId.
      this.backingObject = new CatalogObject.Builder()
          .type(CatalogObjectType.ITEM_VARIATION);
      this.itemVariation = new CatalogItemVariation.Builder();
    }

    public Builder(CatalogConnectV2ItemVariation varaition) {
      // Both builders start as copies; edits to itemVariation reach the object only when build
      // writes it back as item_variation_data.
      this.backingObject = varaition.backingObject.newBuilder();
      this.itemVariation = varaition.backingObject.item_variation_data.newBuilder();
    }

    public Builder setId(String id) {
      backingObject.id(id);
      return this;
    }

    /** The name of the variation or empty if unset. */
    public String getName() {
      return Wire.get(itemVariation.name, "");
    }

    /** Sets the name of the item variation. The value {@code null} will clear the value. */
    public Builder setName(String name) {
      itemVariation.name(name);
      return this;
    }

    /** The SKU of the item variation or empty if unset. */
    public String getSku() {
      return Wire.get(itemVariation.sku, "");
    }

    /** Sets the SKU of the item variation. The value {@code null} will clear the value. */
    public Builder setSKU(String sku) {
      itemVariation.sku(sku);
      return this;
    }

    /** Returns true if this item variation is pricing variably, false otherwise. */
    public boolean isVariablePricing() {
      return CatalogPricingType.VARIABLE_PRICING.equals(
          Wire.get(
              itemVariation.pricing_type,
              CatalogItemVariation.DEFAULT_PRICING_TYPE));
    }

    /**
     * Sets the default price {@linkplain Money price} and {@linkplain CatalogPricingType pricing
     * type} for the item variation in all locations. This will clear any price overrides for
     * specific locations that this item may have.
     *
     * @throws IllegalStateException if the specified {@code pricingType} is
     *     {@link CatalogPricingType#FIXED_PRICING} and {@code price} is {@code null}.
     */
    public Builder setOrClearPriceGlobally(
        Money price, CatalogPricingType pricingType) {
      // Fixed pricing needs a price; variable pricing may have a null price.
      PreconditionUtils.checkState(pricingType != CatalogPricingType.FIXED_PRICING || price != null,
          "A variation with fixed pricing-type must have a nonnull price-money.");
      itemVariation.price_money(price);
      itemVariation.pricing_type(pricingType);
      List<ItemVariationLocationOverrides> locationOverrides = new ArrayList<>();
      for (ItemVariationLocationOverrides locationOverride : itemVariation.location_overrides) {
        // Each override keeps its location and description but gets a null price with
        // FIXED_PRICING, which getPriceForLocation treats as falling back to the global price.
        // Example: a variable-price override for A now reads the new global price for A.
        locationOverrides.add(
            locationOverride
                .newBuilder()
                .price_money(null)
                .pricing_type(CatalogPricingType.FIXED_PRICING)
                .build());
      }
      // The list is swapped for the rebuilt one, keeping the original override order.
      itemVariation.location_overrides(locationOverrides);
      return this;
    }

    /**
     * Sets default variation price description. This will clear any price description overrides
     * for specific locations that this item variation may have.
     */
    public Builder setOrClearPriceDescriptionGlobally(String priceDescription) {
      itemVariation.price_description(priceDescription);
      List<ItemVariationLocationOverrides> locationOverrides = new ArrayList<>();
      for (ItemVariationLocationOverrides locationOverride : itemVariation.location_overrides) {
        // A null description makes getPriceDescriptionForLocation fall back to the global
        // description.
        locationOverrides.add(
            locationOverride.newBuilder().price_description(null).build());
      }
      itemVariation.location_overrides(locationOverrides);
      return this;
    }

    /**
     * Returns the price money for the variation at a specific location. The global price money is
     * returned if the location has no override or its override is fixed pricing without a price.
     *
     * @param locationID The id of the location that the price is needed for.
     */
    public Money getPriceForLocation(String locationID) {
      PreconditionUtils.nonBlank(locationID, "Location Id");

      // Reads the builder's current overrides, so unsaved setPriceForLocation edits are reflected.
      for (ItemVariationLocationOverrides locationOverride : itemVariation.location_overrides) {
        if (locationOverride.location_id.equals(locationID)) {
          if (locationOverride.pricing_type == CatalogPricingType.FIXED_PRICING
              && locationOverride.price_money == null) {
            // If this pricing-type is fixed, but the price is null, then the global price should
            // be used.
            break;
          } else {
            return locationOverride.price_money;
          }
        }
      }
      return itemVariation.price_money;
    }

    /**
     * Sets location overrides for a specific location on this item variation.
     *
     * @throws IllegalStateException if the specified {@code pricingType} is
     *     {@link CatalogPricingType#FIXED_PRICING} and {@code price} is {@code null}.
     */
    public Builder setPriceForLocation(
        Money price, CatalogPricingType pricingType, String locationID) {
      PreconditionUtils.nonBlank(locationID, "Location Id");
      PreconditionUtils.checkState(pricingType != CatalogPricingType.FIXED_PRICING || price != null,
          "A price override with a fixed pricing type must have a non null price-money.");

      // Starting point for a location with no override yet: its description is null, so it keeps
      // following the global description.
      ItemVariationLocationOverrides.Builder builder =
          new ItemVariationLocationOverrides.Builder()
              .location_id(locationID)
              .price_description(null);

      // Check if we've got an existing price override and remove it, preserving any non-price
      // overrides that may have been set.
      for (Iterator<ItemVariationLocationOverrides> it =
           itemVariation.location_overrides.iterator(); it.hasNext();) {
        ItemVariationLocationOverrides locationOverrides = it.next();
        if (locationOverrides.location_id.equals(locationID)) {
          // Starting from the existing override keeps its description; only price and pricing type
          // are replaced below.
          builder = locationOverrides.newBuilder();
          // The old entry is removed and the rebuilt one appended below, so this override moves to
          // the end of the list.
          it.remove();
          break;
        }
      }

      // Set the price and pricing-type, and add it back to the list of overrides.
      ItemVariationLocationOverrides priceLocationOverride = builder
          .pricing_type(pricingType)
          .price_money(price)
          .build();
      itemVariation.location_overrides.add(priceLocationOverride);
      return this;
    }

    /** Sets the price desc for the item variation for a location. */
    public Builder setPriceDescriptionForLocation(
        String priceDescription, String locationID) {
      PreconditionUtils.nonBlank(locationID, "Location Id");

      // A new override gets a null price with FIXED_PRICING, so its price still falls back to the
      // global price.
      ItemVariationLocationOverrides.Builder builder =
          new ItemVariationLocationOverrides.Builder()
              .location_id(locationID)
              .price_money(null)
              .pricing_type(CatalogPricingType.FIXED_PRICING);

      for (Iterator<ItemVariationLocationOverrides> it =
           itemVariation.location_overrides.iterator(); it.hasNext();) {
        ItemVariationLocationOverrides locationOverrides = it.next();
        if (locationOverrides.location_id.equals(locationID)) {
          // An existing override keeps its price fields; only the description is replaced.
          builder = locationOverrides.newBuilder();
          it.remove();
          break;
        }
      }

      ItemVariationLocationOverrides descLocationOverrides = builder
          .price_description(priceDescription)
          .build();
      // Appended after removal, so this location's override now sits last in the list.
      itemVariation.location_overrides.add(descLocationOverrides);
      return this;
    }

    /**
     * Sets the measurement unit used to sell this item variation.
     * By default, quantities of this item in an order will be
     * measured in this measurement unit and pricing will be applied to
     * the quantity in this measurement unit.
     */
    public Builder setMeasurementUnitId(String measurementUnitId) {
      itemVariation.measurement_unit_id(measurementUnitId);
      return this;
    }

    /** Gets the measurement unit used to sell this item variation. */
    public String getMeasurementUnitId() {
      return Wire.get(
          itemVariation.measurement_unit_id,
          "");
    }

    /**
     * Returns all the options this item variation has including the
     * order.
     *
     * The return value is not a defensive copy.
     */
    public List<CatalogItemOptionValueForItemVariation> getAllItemOptionValues() {
      return itemVariation.item_option_values;
    }

    /** Adds a new option value to the item variation, unless it is already present. */
    public Builder addOptionValue(CatalogItemOptionValue itemOptionValue) {
      String itemOptionId = itemOptionValue.getItemOptionID();
      String itemOptionValueId = itemOptionValue.getUid();

      // Entries are matched by option id and value id together.
      CatalogItemOptionValueForItemVariation optionValue =
              new CatalogItemOptionValueForItemVariation.Builder()
                  .item_option_id(itemOptionId)
                  .item_option_value_id(itemOptionValueId)
                  .build();

      // Equality covers both ids, so a repeated pair is skipped while another value of the same
      // option is still added.
      if (!itemVariation.item_option_values.contains(optionValue)) {
        itemVariation.item_option_values.add(optionValue);
      }
      return this;
    }

    /**
     * Reorders the options of this CatalogItemVariation.
     *
     * Throws an IllegalStateException if the option at {@code fromIndex} does not have the
     * given item option id.
     */
    public Builder reorderOption(String itemOptionId, int fromIndex, int toIndex) {
      // An out-of-range fromIndex throws from List.get before the id check.
      CatalogItemOptionValueForItemVariation option = itemVariation.item_option_values
          .get(fromIndex);
      PreconditionUtils.checkState(option.item_option_id.equals(itemOptionId),
          "itemOption with id: " + itemOptionId + " is unavailable in the variation.");
      // toIndex is an index in the list after removal. Example: [a, b, c] with fromIndex 0 and
      // toIndex 2 gives [b, c, a].
      itemVariation.item_option_values.remove(fromIndex);
      itemVariation.item_option_values.add(toIndex, option);
      return this;
    }

    /**
     * Removes the provided option from the item variation. If the option is not present,
     * then this will no-op.
     */
    public Builder removeOptionValue(CatalogItemOptionValue itemOptionValue) {
      String itemOptionId = itemOptionValue.getItemOptionID();
      String itemOptionValueId = itemOptionValue.getUid();

      CatalogItemOptionValueForItemVariation optionValue =
          new CatalogItemOptionValueForItemVariation.Builder()
              .item_option_id(itemOptionId)
              .item_option_value_id(itemOptionValueId)
              .build();

      // Removes only the first entry equal to this id pair; nothing happens if none matches.
      itemVariation.item_option_values.remove(optionValue);
      return this;
    }

    /** Removes all options from the item variation builder. */
    public Builder removeAllOptionValues() {
      itemVariation.item_option_values.clear();
      return this;
    }

    public Builder enableAtLocations(List<String> locationIds) {
      // Removing before adding keeps each id once and moves it to the end. Example: present [A,
      // B], enable [B, C] gives [A, B, C].
      backingObject.present_at_location_ids.removeAll(locationIds);
      backingObject.present_at_location_ids.addAll(locationIds);
      // A location cannot stay in both lists after enabling.
      backingObject.absent_at_location_ids.removeAll(locationIds);
      return this;
    }

    /** Sets the item variation to be disabled at this location. */
    public Builder disableAtLocation(String locationId) {
      backingObject.present_at_location_ids.remove(locationId);
      // The contains check keeps the absent list free of repeats.
      if (!backingObject.absent_at_location_ids.contains(locationId)) {
        backingObject.absent_at_location_ids.add(locationId);
      }
      return this;
    }

    public Builder setPresentAtAllLocationsForTesting(boolean presentAtAllLocations) {
      backingObject.present_at_all_locations = presentAtAllLocations;
      return this;
    }

    public CatalogConnectV2ItemVariation build() {
      // item_variation_data is replaced with the current itemVariation state on every build, so
      // the builder can be built again after further edits.
      CatalogObject backingObject = this.backingObject
          .item_variation_data(itemVariation.build())
          .build();
      return new CatalogConnectV2ItemVariation(backingObject);
    }
  }
}
