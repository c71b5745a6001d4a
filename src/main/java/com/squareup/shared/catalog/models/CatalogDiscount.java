/*
 * Wraps a Discount proto with getters that supply defaults for unset fields and convert between
 * common Money and dinero Money through Dineros. updateOrSame makes a changed copy only when an
 * argument differs. A Builder and several test factories each place a Discount into a DISCOUNT
 * object wrapper whose object id is reused as the discount id. Search keywords and sort text both
 * come from the name.
 */
package com.squareup.shared.catalog.models;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.api.items.Discount;
import com.squareup.protos.common.Money;
import com.squareup.shared.catalog.utils.Dineros;
import com.squareup.shared.catalog.utils.ObjectUtils;
import com.squareup.shared.catalog.utils.StringUtils;

import java.util.List;

import shadow.com.squareup.api.sync.ObjectId;
import shadow.com.squareup.api.sync.ObjectWrapper;
import shadow.com.squareup.wire.Wire;

@ObjectiveCName("CTGCatalogDiscount") public final class CatalogDiscount
    extends CatalogObject<Discount> implements SupportsSearch {
  public CatalogDiscount(ObjectWrapper backingObject) {
    super(backingObject);
  }

  /**
   * Returns this instance when nothing differs, so callers can detect "no change" by identity;
   * otherwise it copies the backing wrapper and replaces only these five fields, keeping fields
   * such as the application method, color and pin flag. name and discountType must be non-null.
   */
  public CatalogDiscount updateOrSame(
      String name,
      Discount.DiscountType discountType,
      String percentage,
      Money amount,
      Discount.ModifyTaxBasis modifyTaxBasis) {
    // The discount type is compared against the defaulted getter but the percentage against the
    // raw field, so passing the default type for an unset field counts as no change, while passing
    // "" for an unset percentage counts as a change.
    boolean updated = !name.equals(getName())
        || !discountType.equals(getDiscountType())
        || !ObjectUtils.equal(percentage, object().percentage)
        || !ObjectUtils.equal(amount, getAmount())
        || !ObjectUtils.equal(modifyTaxBasis, getModifyTaxBasis());
    if (!updated) {
      return this;
    }
    return new CatalogDiscount(getBackingObject()
        .newBuilder()
        .discount(object().newBuilder()
            .name(name)
            .discount_type(discountType)
            .percentage(percentage)
            .amount(Dineros.toDineroOrNull(amount))
            .modify_tax_basis(modifyTaxBasis)
            .build())
        .build());
  }

  @Override public String getMerchantCatalogObjectToken() {
    return object().catalog_object_reference == null
        ? null
        : object().catalog_object_reference.catalog_object_token;
  }

  public String getName() {
    return Wire.get(object().name, "");
  }

  public String getPercentage() {
    return object().percentage;
  }

  public boolean isPercentageDiscount() {
    Discount.DiscountType type = getDiscountType();
    // A FIXED discount counts as a percentage only when a percentage is set; a FIXED discount with
    // only an amount is an amount discount.
    return type == Discount.DiscountType.VARIABLE_PERCENTAGE
        || (type == Discount.DiscountType.FIXED && object().percentage != null);
  }

  /**
   * Comps are stored as discounts and are told apart only through
   * {@link #getApplicationMethod()}.
   */
  public boolean isComp() {
    return getApplicationMethod() == Discount.ApplicationMethod.COMP;
  }

  public Money getAmount() {
    com.squareup.protos.common.dinero.Money amount = object().amount;
    // Returns null when unset, rather than a zero amount.
    return amount == null ? null : Dineros.toMoney(amount);
  }

  public Money getMaximumAmount() {
    com.squareup.protos.common.dinero.Money amount = object().maximum_amount;
    return amount == null ? null : Dineros.toMoney(amount);
  }

  public Discount.ModifyTaxBasis getModifyTaxBasis() {
    return Wire.get(object().modify_tax_basis, Discount.DEFAULT_MODIFY_TAX_BASIS);
  }

  public Discount.DiscountType getDiscountType() {
    return Wire.get(object().discount_type, Discount.DEFAULT_DISCOUNT_TYPE);
  }

  public Discount.ApplicationMethod getApplicationMethod() {
    // An unset method reads as MANUALLY_APPLIED, so isComp is false unless COMP is set explicitly.
    return Wire.get(object().application_method, Discount.ApplicationMethod.MANUALLY_APPLIED);
  }

  public int getCompOrdinal() {
    return Wire.get(object().comp_ordinal, Discount.DEFAULT_COMP_ORDINAL);
  }

  public String getColor() {
    return Wire.get(object().color, "");
  }

  /**
   * Whether a passcode is required to apply this discount.
   */
  public boolean getPasscodeRequired() {
    return Wire.get(object().pin_required, Discount.DEFAULT_PIN_REQUIRED);
  }

  /**
   * A specific amount has to be entered before being applied.
   */
  public boolean isVariable() {
    Discount.DiscountType type = getDiscountType();
    // Every type other than FIXED is treated as variable, for example VARIABLE_PERCENTAGE.
    return type != null && type != Discount.DiscountType.FIXED;
  }

  @Override public List<String> searchKeywords() {
    // Keywords come only from the name, so discounts are found by name words, with special
    // characters ignored.
    return StringUtils.normalizedKeywordsForWordPrefixSearchWithSpecialCharactersIgnored(getName());
  }

  @Override public String getSortText() {
    return getName();
  }

  public static final class Builder {
    private final ObjectWrapper.Builder wrapper = CatalogObjectType.DISCOUNT.createWrapper();
    /**
     * The field initializers run in order, so the wrapper already exists when its generated object
     * id is copied into the discount.
     */
    private final Discount.Builder discount = new Discount.Builder().id(wrapper.object_id.id);

    public Builder() {
    }

    public Builder setIdForTest(String id) {
      // Wire.get covers a wrapper without an object id, and the new id is written to both the
      // wrapper and the discount so that the two stay in step.
      ObjectId objectId = Wire.get(wrapper.object_id, new ObjectId.Builder().build());
      wrapper.object_id = objectId.newBuilder().id(id).build();
      discount.id(id);
      return this;
    }

    public Builder setName(String name) {
      discount.name(name);
      return this;
    }

    public Builder setPercentage(String percentage) {
      discount.percentage(percentage);
      return this;
    }

    public Builder setAmount(Money amount) {
      discount.amount(Dineros.toDineroOrNull(amount));
      return this;
    }

    public Builder setMaximumAmount(Money amount) {
      discount.maximum_amount(Dineros.toDineroOrNull(amount));
      return this;
    }

    public Builder setCompOrdinal(int ordinal) {
      discount.comp_ordinal(ordinal);
      return this;
    }

    public Builder setApplicationMethod(Discount.ApplicationMethod method) {
      discount.application_method(method);
      return this;
    }

    public Builder setModifyTaxBasis(Discount.ModifyTaxBasis modifyTaxBasis) {
      discount.modify_tax_basis(modifyTaxBasis);
      return this;
    }

    public Builder setDiscountType(Discount.DiscountType discountType) {
      discount.discount_type(discountType);
      return this;
    }

    public CatalogDiscount build() {
      // The discount is built from the builder's current state and set on the wrapper just before
      // the wrapper itself is built.
      wrapper.discount(discount.build());
      return new CatalogDiscount(wrapper.build());
    }
  }

  public static CatalogDiscount create(String name, Discount.DiscountType discountType,
      String percentage, Money amount) {
    // Shares the test factory's path, passing a null id to createWrapper.
    return createForTesting(null, name, discountType, percentage, amount);
  }

  public static CatalogDiscount createForTesting(
      String id, String name, Discount.DiscountType discountType, String percentage,
      Money amount) {
    return createForTesting(id, name, discountType, percentage, amount,
        Discount.ApplicationMethod.MANUALLY_APPLIED);
  }

  public static CatalogDiscount createCompForTesting(String idName) {
    return createCompForTesting(idName, idName);
  }

  public static CatalogDiscount createCompForTesting(String id, String name) {
    // A comp is a FIXED discount at percentage "100" with no amount, so isPercentageDiscount and
    // isComp both return true for it.
    return createForTesting(id, name, Discount.DiscountType.FIXED, "100", null,
        Discount.ApplicationMethod.COMP);
  }

  public static CatalogDiscount fromDiscountForTesting(Discount discount) {
    ObjectWrapper.Builder wrapper = CatalogObjectType.DISCOUNT.createWrapper();
    // The discount is used as given, and its id is not aligned with the wrapper's object id.
    wrapper.discount(discount);
    return new CatalogDiscount(wrapper.build());
  }

  private static CatalogDiscount createForTesting(String id, String name,
      Discount.DiscountType discountType, String percentage, Money amount,
      Discount.ApplicationMethod applicationMethod) {
    ObjectWrapper.Builder wrapper = CatalogObjectType.DISCOUNT.createWrapper(id);
    Discount.Builder discountBuilder = new Discount.Builder()
        .name(name)
        .id(wrapper.object_id.id)
        .discount_type(discountType)
        .percentage(percentage)
        .amount(Dineros.toDineroOrNull(amount))
        .application_method(applicationMethod);
    wrapper.discount(discountBuilder.build());
    return new CatalogDiscount(wrapper.build());
  }
}
