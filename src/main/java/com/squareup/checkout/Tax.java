/*
 * Builds immutable tax adjustments from catalog taxes, from fee line items read back from a bill,
 * or from display-only line item details, and turns them back into a fee line item or a
 * payment-request adjustment. Every path goes through Builder.build(), which checks the required
 * fields and, when no Fee proto was supplied, synthesizes one from the builder's fields, so each
 * built Tax holds a Fee proto. subtotalType() and buildFeeLineItem() read that proto rather than
 * the copied fields. equals() adds id, type and type id to the base class's check, while
 * hashCode() uses only those three.
 */
package com.squareup.checkout;

import androidx.annotation.Nullable;

import com.squareup.api.items.Fee;
import com.squareup.checkout.util.ISO8601Dates;
import com.squareup.protos.client.bills.FeeLineItem;
import com.squareup.protos.common.Money;
import com.squareup.server.payment.value.ItemizedAdjustment;
import com.squareup.shared.catalog.models.CatalogTax;
import com.squareup.shared.catalog.utils.Dineros;
import com.squareup.util.Numbers;
import com.squareup.util.Objects;
import com.squareup.util.Percentage;
import com.squareup.util.Preconditions;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import shadow.com.squareup.wire.Wire;

/**
 * Represents a tax applied to a checkout.
 */
public class Tax extends Adjustment {

  /**
   * Keys each built tax by its id in input order. A duplicate id replaces the earlier value but
   * keeps the first one's position, as LinkedHashMap does on re-insert. An empty collection gives
   * an empty map.
   */
  public static Map<String, Tax> mapCatalogTaxes(Collection<CatalogTax> taxes) {
    Map<String, Tax> mapByIds = new LinkedHashMap<>();
    for (CatalogTax tax : taxes) {
      Tax orderTax = Builder.from(tax).build();
      mapByIds.put(orderTax.id, orderTax);
    }
    return mapByIds;
  }

  @Override public boolean amountAppliesPerItemQuantity() {
    return false;
  }

  /**
   * Reads the inclusion type from the Fee proto, not from the builder-copied inclusionType field.
   * Example: type TAX with an INCLUSIVE proto gives INCLUSIVE_TAX, and with ADDITIVE gives TAX.
   * Any other inclusion type falls through to TAX, and a non-TAX type gives null.
   */
  public SubtotalType subtotalType() {
    if (type == Fee.AdjustmentType.TAX && feeProto != null) {
      if (feeProto.inclusion_type == Fee.InclusionType.INCLUSIVE) {
        return SubtotalType.INCLUSIVE_TAX;
      }

      if (feeProto.inclusion_type == Fee.InclusionType.ADDITIVE) {
        return SubtotalType.TAX;
      }
    }

    return type == Fee.AdjustmentType.TAX ? SubtotalType.TAX : null;
  }

  @Override public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!super.equals(o)) {
      return false;
    }
    Tax that = (Tax) o;
    return Objects.equal(this.id, that.id)
        && Objects.equal(this.type, that.type)
        && Objects.equal(this.cogsTypeId, that.cogsTypeId);
  }

  /**
   * Hashes only fields that equals() also compares, so taxes that are equal always share a hash
   * code.
   */
  @Override public int hashCode() {
    return Objects.hashCode(id, type, cogsTypeId);
  }

  @Override public String toString() {
    return "OrderTax{"
        + "id='" + id + '\''
        + ", name='" + name + '\''
        + ", percentage=" + percentage
        + ", rate=" + rate
        + ", amount=" + amount
        + ", type=" + type
        + ", typeId='" + cogsTypeId + '\''
        + ", inclusionType=" + inclusionType
        + ", phase=" + phase
        + ", enabled=" + enabled
        + ", appliesToCustomItems=" + appliesToCustomAmounts
        + '}';
  }

  /**
   * Returns the {@link com.squareup.api.items.Fee} object that was used to build this tax.
   */
  public Fee asFeeProto() {
    return feeProto;
  }

  @Override
  public com.squareup.server.payment.value.Adjustment asRequestAdjustment(Money money,
      List<ItemizedAdjustment> appliedItemizedAdjustments) {
    // Lowercases the enum name under Locale.US so the result does not depend on the device locale;
    // for example, TAX becomes "tax". A null type stays null.
    String adjustmentType = type == null ? null : type.name();
    if (adjustmentType != null) {
      adjustmentType = adjustmentType.toLowerCase(Locale.US);
    }
    // Money is checked for null under the label "collected", and a missing phase is sent as 0
    // instead of a phase value.
    return new com.squareup.server.payment.value.Adjustment(id,
        adjustmentType,
        cogsTypeId,
        Preconditions.nonNull(money, "collected"),
        phase == null ? 0 : phase.getValue(),
        inclusionType,
        name,
        percentage,
        amount,
        null,
        null);
  }

  public static class Builder extends Adjustment.Builder<Tax.Builder> {
    String cogsTypeId;
    Fee.AdjustmentType type;
    Fee feeProto;
    /**
     * Defaults to true, and taxes built from DisplayDetails keep that value because that factory
     * never sets it.
     */
    boolean appliesToCustomAmounts = true;

    public static Tax.Builder from(CatalogTax catalogTax) {
      // Stamps createdAt with the current time of mapping and uses Percentage.ZERO as the
      // percentage parse fallback. The catalog object itself is kept as the Fee proto.
      return new Tax.Builder().id(catalogTax.getId())
          .createdAt(new Date())
          .name(catalogTax.getName())
          .type(catalogTax.getAdjustmentType())
          .typeId(catalogTax.getTypeId())
          .inclusionType(catalogTax.getInclusionType())
          .phase(catalogTax.getCalculationPhase())
          .percentage(Numbers.parsePercentage(catalogTax.getPercentage(), Percentage.ZERO))
          .enabled(catalogTax.isEnabled())
          .appliesToCustomAmounts(catalogTax.appliesForCustomTypes())
          .feeProto(catalogTax.object());
    }

    public static Tax.Builder from(FeeLineItem lineItem) {
      // Reads the tax definition from the line item's backing Fee. Wire.get substitutes the given
      // default when a proto field is null, so a missing adjustment type becomes TAX. The line
      // item's id pair and creation time are carried over so buildFeeLineItem() can write them
      // back.
      Fee feeProto = lineItem.write_only_backing_details.fee;
      return (Builder) new Tax.Builder()
          .id(feeProto.id)
          .name(feeProto.name)
          .type(Wire.get(feeProto.adjustment_type, Fee.AdjustmentType.TAX))
          .typeId(feeProto.fee_type_id)
          .inclusionType(feeProto.inclusion_type)
          .phase(feeProto.calculation_phase)
          .percentage(Numbers.parsePercentage(feeProto.percentage, Percentage.ZERO))
          .enabled(Wire.get(feeProto.enabled, Fee.DEFAULT_ENABLED))
          .appliesToCustomAmounts(
              Wire.get(feeProto.applies_to_custom_amounts, Fee.DEFAULT_APPLIES_TO_CUSTOM_AMOUNTS))
          .feeProto(feeProto)
          .idPair(lineItem.fee_line_item_id_pair)
          .tryParseCreateAt(lineItem.created_at);
    }

    public static Builder from(FeeLineItem.DisplayDetails display) {
      // No Fee proto is set here, so build() synthesizes one. The type is always TAX, and a null
      // inclusion type or calculation phase is replaced with the Fee defaults before build()
      // checks those fields.
      return (Builder) new Tax.Builder().id(display.cogs_object_id)
          .name(display.name)
          .type(Fee.AdjustmentType.TAX)
          .typeId(display.tax_type_id)
          .inclusionType(display.inclusion_type == null ? Fee.DEFAULT_INCLUSION_TYPE : display.inclusion_type)
          .phase(display.calculation_phase == null ? Fee.DEFAULT_CALCULATION_PHASE : display.calculation_phase)
          .percentage(Numbers.parsePercentage(display.percentage, Percentage.ZERO));
    }

    public Builder feeProto(Fee feeProto) {
      this.feeProto = feeProto;
      return this;
    }

    public Builder type(Fee.AdjustmentType type) {
      this.type = Preconditions.nonNull(type, "type");
      return this;
    }

    public Builder typeId(String typeId) {
      this.cogsTypeId = typeId;
      return this;
    }

    public Builder appliesToCustomAmounts(boolean flag) {
      this.appliesToCustomAmounts = flag;
      return this;
    }

    public Tax build() {
      Preconditions.nonNull(percentage, "percentage");
      Preconditions.nonNull(id, "id");
      Preconditions.nonNull(type, "type");
      Preconditions.nonNull(inclusionType, "inclusionType");
      Preconditions.nonNull(phase, "phase");

      // A supplied proto is kept as-is and is not cross-checked against the builder's fields. A
      // synthesized proto is stored back on the builder, so a second build() reuses it.
      if (feeProto == null) {
        feeProto = new Fee.Builder().id(id)
            .name(name)
            .adjustment_type(type)
            .inclusion_type(inclusionType)
            .applies_to_custom_amounts(appliesToCustomAmounts)
            .calculation_phase(phase)
            .enabled(enabled)
            .fee_type_id(cogsTypeId)
            .percentage(percentage == null ? null : percentage.toString())
            .amount(amount == null ? null : Dineros.toDinero(amount))
            .build();
      }

      return new Tax(this);
    }
  }

  public FeeLineItem buildFeeLineItem(@Nullable Money applied_money,
                                      @Nullable Money applied_to_money,
                                      @Nullable Money after_application_total_money) {
    // Mirrors Builder.from(FeeLineItem): the Fee proto goes into the backing details, and the id
    // pair and creation time are written alongside it.
    FeeLineItem.Builder builder = new FeeLineItem.Builder()
        .fee_line_item_id_pair(idPair)
        .created_at(ISO8601Dates.tryBuildISO8601Date(createdAt))
        .write_only_backing_details(
                new FeeLineItem.BackingDetails.Builder()
                    .fee(feeProto)
                    .build()
        );
    if (applied_money != null
      // only include the amounts message if at least applied_money exists
    ) {
      // applied_to_money and after_application_total_money may still be null inside the amounts
      // message; a null applied_money omits the whole message.
      builder.amounts(new FeeLineItem.Amounts.Builder()
              .applied_money(applied_money)
              .applied_to_money(applied_to_money)
              .after_application_total_money(after_application_total_money)
              .build()
      );
    }
    return builder.build();
  }

  private Tax(Builder builder) {
    super(builder);
    this.type = builder.type;
    this.cogsTypeId = builder.cogsTypeId;
    this.appliesToCustomAmounts = builder.appliesToCustomAmounts;
    this.feeProto = builder.feeProto;
  }

  public final Fee.AdjustmentType type;
  public final String cogsTypeId;
  public final boolean appliesToCustomAmounts;
  /**
   * Exposed through asFeeProto(). Because the constructor is reached only from build(), this field
   * is never null.
   */
  private final Fee feeProto;
}
