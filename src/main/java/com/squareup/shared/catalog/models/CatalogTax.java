/*
 * Gives a read-only view of a Fee, stored in an ObjectWrapper, that is used as a tax. Most getters
 * go through Wire.get, so an unset field reads as a Fee default or "" instead of null. Edits go
 * through the nested Builder, which either starts a new wrapper with tax defaults or copies an
 * existing tax. It collects changes on a Fee builder and only joins the fee and wrapper in
 * build(), which returns a new CatalogTax.
 */
package com.squareup.shared.catalog.models;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.api.items.CalculationPhase;
import com.squareup.api.items.Fee;
import com.squareup.shared.catalog.utils.Percentages;

import shadow.com.squareup.api.sync.ObjectId;
import shadow.com.squareup.api.sync.ObjectWrapper;
import shadow.com.squareup.wire.Wire;

/**
 * Represents a {@link ObjectWrapper} that is a {@link Fee} used as a tax.
 */
@ObjectiveCName("CTGCatalogTax")
public class CatalogTax extends CatalogObject<Fee> {

  /**
   * Prefer the builder instead.
   */
  public CatalogTax(ObjectWrapper wrapper) {
    super(wrapper);
  }

  @Override public String getMerchantCatalogObjectToken() {
    // Returns null when the fee has no catalog object reference, and otherwise the token inside
    // that reference.
    return object().catalog_object_reference == null
        ? null
        : object().catalog_object_reference.catalog_object_token;
  }

  public String getName() {
    return Wire.get(object().name, "");
  }

  public boolean isEnabled() {
    return Wire.get(object().enabled, Fee.DEFAULT_ENABLED);
  }

  public boolean appliesForCustomTypes() {
    return Wire.get(
        object().applies_to_custom_amounts, Fee.DEFAULT_APPLIES_TO_CUSTOM_AMOUNTS);
  }

  /**
   * This differs from appliesForCustomTypes only when the field is unset: here an unset field
   * reads as false, not Fee.DEFAULT_APPLIES_TO_CUSTOM_AMOUNTS.
   */
  public boolean appliesForCustomTypesOnIOS() {
    return Wire.get(object().applies_to_custom_amounts, false);
  }

  public String getPercentage() {
    // There is no default here, so an unset percentage comes back as null.
    return object().percentage;
  }

  public String getTypeId() {
    return Wire.get(object().fee_type_id, "");
  }

  public boolean isInclusive() {
    // This goes through getInclusionType, so an unset inclusion type is judged by
    // Fee.DEFAULT_INCLUSION_TYPE.
    return Fee.InclusionType.INCLUSIVE.equals(getInclusionType());
  }

  public Fee.InclusionType getInclusionType() {
    return Wire.get(object().inclusion_type, Fee.DEFAULT_INCLUSION_TYPE);
  }

  public CalculationPhase getCalculationPhase() {
    return Wire.get(object().calculation_phase, Fee.DEFAULT_CALCULATION_PHASE);
  }

  /**
   * May return null.
   */
  public String getAppliesToProductSet() {
    return object().applies_to_product_set == null
        ? null
        : object().applies_to_product_set.id;
  }

  @Override public String getSortText() {
    // The id is appended to the name so that taxes with the same name still get distinct sort
    // keys; for example, name "VAT" and id "abc" give "VATabc".
    return getName() + getId();
  }

  public Builder builder() {
    return new Builder(this);
  }

  public Fee.AdjustmentType getAdjustmentType() {
    return Wire.get(object().adjustment_type, Fee.DEFAULT_ADJUSTMENT_TYPE);
  }

  public static CatalogTax fromByteArray(byte[] byteArray) {
    // The cast throws ClassCastException if the bytes decode to a catalog object that is not a
    // CatalogTax.
    return (CatalogTax) CatalogObjectType.Adapter.objectFromByteArray(byteArray);
  }

  /**
   * Builder that deals internally with the wrapper, so outside world deal with
   * child object only
   */
  public static final class Builder {
    /**
     * The wrapper carries the object id and the fee carries the payload; they are combined only in
     * build().
     */
    private final ObjectWrapper.Builder wrapper;
    private final Fee.Builder fee;

    public Builder() {
      wrapper = CatalogObjectType.TAX.createWrapper();
      // The fee id is copied from the new wrapper's object id so the two stay equal. New taxes
      // start as TAX adjustments in FEE_TOTAL_PHASE and are enabled.
      fee = new Fee.Builder()
          .id(wrapper.object_id.id)
          .adjustment_type(Fee.AdjustmentType.TAX)
          .calculation_phase(CalculationPhase.FEE_TOTAL_PHASE)
          .enabled(true);
    }

    public Builder(CatalogTax tax) {
      this.wrapper = tax.getBackingObject().newBuilder();
      // The source wrapper must carry a fee. Edits start from that fee's current values, and the
      // source tax itself is not changed.
      this.fee = wrapper.fee.newBuilder();
    }

    public Builder setIdForTest(String id) {
      // If the wrapper has no object id, an empty ObjectId is used, so newBuilder has something to
      // build on. Both the wrapper id and the fee id are then set to the same value.
      ObjectId object_id = Wire.get(wrapper.object_id, new ObjectId.Builder().build());
      wrapper.object_id = object_id.newBuilder()
          .id(id)
          .build();
      fee.id(id);
      return this;
    }

    public Builder setName(String name) {
      this.fee.name(name);
      return this;
    }

    public String getName() {
      return Wire.get(fee.name, "");
    }

    public Builder setPercentage(String percentage) {
      // A null percentage skips validation and clears the field. A non-null value that fails
      // Percentages.validatePercentage throws IllegalArgumentException before the fee is touched.
      if (percentage != null && !Percentages.validatePercentage(percentage)) {
        throw new IllegalArgumentException(
            String.format("Percentage %s does not match the expected input format.", percentage));
      }
      fee.percentage(percentage);
      return this;
    }

    public String getPercentage() {
      return fee.percentage;
    }

    public Builder setFeeTypeId(String feeTypeId) {
      fee.fee_type_id(feeTypeId);
      return this;
    }

    public Builder setFeeTypeName(String feeTypeName) {
      fee.fee_type_name(feeTypeName);
      return this;
    }

    public Builder setCalculationPhase(CalculationPhase calculationPhase) {
      fee.calculation_phase(calculationPhase);
      return this;
    }

    public Builder setCalculationPhase(int ordinalPhaseNumber) {
      // The integer is turned into the enum through CalculationPhase.fromValue.
      fee.calculation_phase(CalculationPhase.fromValue(ordinalPhaseNumber));
      return this;
    }

    public Builder setInclusionType(Fee.InclusionType inclusionType) {
      fee.inclusion_type(inclusionType);
      return this;
    }

    public Builder setAppliesToProductSet(String productSetIdOrNull) {
      // Null clears any existing product-set link. Otherwise the id is wrapped as a PRODUCT_SET
      // object id.
      if (productSetIdOrNull == null) {
        fee.applies_to_product_set(null);
        return this;
      }
      fee.applies_to_product_set(
          CatalogObjectType.PRODUCT_SET.wrapId(productSetIdOrNull));

      return this;
    }

    public boolean hasInclusionType() {
      // This tells an unset inclusion type apart from the default one, which getInclusionType
      // cannot do because it fills in the default.
      return fee.inclusion_type != null;
    }

    public Fee.InclusionType getInclusionType() {
      return Wire.get(fee.inclusion_type, Fee.DEFAULT_INCLUSION_TYPE);
    }

    public String getFeeTypeId() {
      return Wire.get(fee.fee_type_id, "");
    }

    public Builder setEnabled(boolean enabled) {
      fee.enabled(enabled);
      return this;
    }

    public boolean isEnabled() {
      return Wire.get(fee.enabled, Fee.DEFAULT_ENABLED);
    }

    public boolean appliesToCustomAmounts() {
      return Wire.get(fee.applies_to_custom_amounts,
          Fee.DEFAULT_APPLIES_TO_CUSTOM_AMOUNTS);
    }

    public Builder setAppliesToCustomAmounts(boolean appliesToCustomAmounts) {
      fee.applies_to_custom_amounts(appliesToCustomAmounts);
      return this;
    }

    public String getId() {
      // Returns "" when the wrapper lacks an object id or its id.
      return wrapper.object_id != null && wrapper.object_id.id != null
          ? wrapper.object_id.id
          : "";
    }

    public CatalogTax build() {
      // The current fee state is written into the wrapper only here, and each call builds a new
      // CatalogTax from whatever the builders hold at that moment.
      wrapper.fee(fee.build());
      return new CatalogTax(wrapper.build());
    }
  }
}
