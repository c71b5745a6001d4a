/*
 * Wraps a catalog object that holds quick amounts settings: the chosen option, the list of amounts
 * and whether auto amounts are allowed. newBuilder() copies an existing instance into a Builder.
 * The public Builder constructor instead starts a new object with a generated id. Setters fill
 * either the settings builder or the outer object's location fields, and build() joins them and
 * passes the result through the constructor's check.
 */
package com.squareup.shared.catalog.connectv2.models;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogObject;
import com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogObjectType;
import com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogQuickAmount;
import com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogQuickAmountsSettings;
import com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogQuickAmountsSettingsOption;
import com.squareup.shared.catalog.utils.PreconditionUtils;
import com.squareup.shared.catalog.utils.UUID;

import java.util.Collections;
import java.util.List;

import shadow.com.squareup.wire.Wire;

@ObjectiveCName("CTGCatalogQuickAmounts")
public final class CatalogQuickAmounts
    extends CatalogConnectV2Object {

  public CatalogQuickAmounts(CatalogObject backingObject) {
    super(backingObject);
    PreconditionUtils.nonNull(backingObject.quick_amounts_settings_data, "Quick Amounts settings data");
  }

  public CatalogQuickAmountsSettingsOption getQuickAmountsOption() {
    // An unset option falls back to CatalogQuickAmountsSettings.DEFAULT_OPTION.
    return Wire.get(backingObject.quick_amounts_settings_data.option, CatalogQuickAmountsSettings.DEFAULT_OPTION);
  }

  public List<CatalogQuickAmount> getQuickAmounts() {
    return backingObject.quick_amounts_settings_data.amounts;
  }

  public boolean isEligibleForAutoAmounts() {
    return Wire.get(backingObject.quick_amounts_settings_data.eligible_for_auto_amounts,
        CatalogQuickAmountsSettings.DEFAULT_ELIGIBLE_FOR_AUTO_AMOUNTS);
  }

  public Builder newBuilder() {
    return new Builder(this);
  }

  public static class Builder {
    private CatalogObject.Builder backingObject;
    private CatalogQuickAmountsSettings.Builder quickAmountsSettings;

    public Builder() {
      backingObject = new CatalogObject.Builder()
          .type(CatalogObjectType.QUICK_AMOUNTS_SETTINGS)
          .id("#" + UUID.generateId());
      quickAmountsSettings = new CatalogQuickAmountsSettings.Builder();
    }

    private Builder(CatalogQuickAmounts quickAmounts) {
      // This constructor is private and is reached through newBuilder(), which copies the
      // instance's outer object and settings into new builders.
      backingObject = quickAmounts.backingObject.newBuilder();
      quickAmountsSettings = quickAmounts.backingObject.quick_amounts_settings_data.newBuilder();
    }

    public Builder setCatalogQuickAmountsSettingsOption(CatalogQuickAmountsSettingsOption option) {
      this.quickAmountsSettings.option(option);
      return this;
    }

    public Builder setAmounts(List<CatalogQuickAmount> amounts) {
      this.quickAmountsSettings.amounts(amounts);
      return this;
    }

    public Builder setEligibleForAutoAmounts(boolean isEligible) {
      this.quickAmountsSettings.eligible_for_auto_amounts(isEligible);
      return this;
    }

    public Builder enableOnlyAtLocation(String locationId) {
      // Restricts the object to one location. The present list becomes just this id, the absent
      // list is emptied and the all-locations flag is cleared, replacing any earlier location
      // setup.
      backingObject.present_at_location_ids(Collections.singletonList(locationId));
      backingObject.absent_at_location_ids.clear();
      backingObject.present_at_all_locations = false;
      return this;
    }

    public CatalogQuickAmounts build() {
      return new CatalogQuickAmounts(backingObject.quick_amounts_settings_data(quickAmountsSettings.build()).build());
    }
  }
}
