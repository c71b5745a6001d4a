/*
 * Wraps a Surcharge message inside a catalog object wrapper and reads its fields back with
 * defaults. The Builder holds two builders that must agree on the ID: the wrapper's object ID and
 * the surcharge's own ID. Setters write only to the surcharge builder, and build() places the
 * finished surcharge into the wrapper before creating the catalog object.
 */
package com.squareup.shared.catalog.models;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.api.items.CalculationPhase;
import com.squareup.api.items.MerchantCatalogObjectReference;
import com.squareup.api.items.Surcharge;
import com.squareup.protos.common.dinero.Money;

import shadow.com.squareup.api.sync.ObjectWrapper;
import shadow.com.squareup.wire.Wire;

/**
 * A catalog surcharge wraps a singular {@link Surcharge} catalog object. It also has surcharge
 * related helper methods.
 */
@ObjectiveCName("CTGCatalogSurcharge")
public final class CatalogSurcharge extends CatalogObject<Surcharge> {
  public static class Builder {
    /**
     * Must be declared before the surcharge builder, because that field's initializer reads the ID
     * this wrapper was created with.
     */
    private final ObjectWrapper.Builder wrapper = CatalogObjectType.SURCHARGE.createWrapper();
    /**
     * Starts with the wrapper's generated ID, so a built surcharge and its wrapper carry the same
     * ID unless setId changes both.
     */
    private final Surcharge.Builder surcharge = new Surcharge.Builder().id(wrapper.object_id.id);

    /**
     * Changes both IDs together, replacing the wrapper's object ID with a copy that holds the new
     * ID.
     */
    public Builder setId(String id) {
      surcharge.id(id);
      wrapper.object_id(wrapper.object_id.newBuilder().id(id).build());
      return this;
    }

    public Builder setName(String name) {
      surcharge.name(name);
      return this;
    }

    public Builder setPercentage(String percent) {
      surcharge.percentage(percent);
      return this;
    }

    public Builder setAmount(Money amount) {
      surcharge.amount(amount);
      return this;
    }

    public Builder setType(Surcharge.Type type) {
      surcharge.type(type);
      return this;
    }

    public Builder setTaxable(boolean isTaxable) {
      surcharge.taxable(isTaxable);
      return this;
    }

    public Builder setCalculationPhase(CalculationPhase phase) {
      surcharge.calculation_phase(phase);
      return this;
    }

    public Builder setAutoGratuitySettings(Surcharge.AutoGratuitySettings auto_gratuity) {
      surcharge.auto_gratuity(auto_gratuity);
      return this;
    }

    public Builder setCatalogObjectReference(MerchantCatalogObjectReference reference) {
      surcharge.catalog_object_reference(reference);
      return this;
    }

    /**
     * Each call builds from the current builder state, so later setter calls and another build()
     * produce a separate surcharge.
     */
    public CatalogSurcharge build() {
      wrapper.surcharge(surcharge.build());
      return new CatalogSurcharge(wrapper.build());
    }
  }

  protected CatalogSurcharge(ObjectWrapper backingObject) {
    super(backingObject);
  }

  public String getName() {
    return Wire.get(object().name, "");
  }

  /**
   * Returns the raw field with no default, so this is null when no percentage was set.
   */
  public String getPercentage() {
    return object().percentage;
  }

  public Surcharge.Type getSurchargeType() {
    return Wire.get(object().type, Surcharge.DEFAULT_TYPE);
  }

  public Boolean getTaxable() {
    return Wire.get(object().taxable, Surcharge.DEFAULT_TAXABLE);
  }

  public CalculationPhase getCalculationPhase() {
    return Wire.get(object().calculation_phase, Surcharge.DEFAULT_CALCULATION_PHASE);
  }

  /**
   * Returns null when no auto gratuity settings were set.
   */
  public Surcharge.AutoGratuitySettings getautoGratuity() {
    return object().auto_gratuity;
  }

  public Money getAmount() {
    return object().amount;
  }

  /**
   * Gives null when the surcharge has no catalog object reference, and otherwise gives the
   * reference's token.
   */
  @Override public String getMerchantCatalogObjectToken() {
    return object().catalog_object_reference == null
        ? null
        : object().catalog_object_reference.catalog_object_token;
  }
}
