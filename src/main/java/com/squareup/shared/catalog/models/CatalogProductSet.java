package com.squareup.shared.catalog.models;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.api.items.ProductSet;

import java.math.BigDecimal;
import java.util.List;

import shadow.com.squareup.api.sync.ObjectId;
import shadow.com.squareup.api.sync.ObjectWrapper;
import shadow.com.squareup.wire.Wire;

import static com.squareup.shared.catalog.utils.PreconditionUtils.checkState;

/**
 * Set of catalog objects which discounts may be matched against, applied to or excluded from.
 *
 * This object provides a helper for determining the type of quantity the set describes.
 */
@ObjectiveCName("CTGCatalogProductSet")
public final class CatalogProductSet extends CatalogObject<ProductSet> {
  /**
   * Used to build a catalog product set.
   */
  public static final class Builder {
    private final ObjectWrapper.Builder wrapper;
    private final ProductSet.Builder productSet;

    /**
     * The new wrapper's object id is copied into the product set, so the two carry the same id.
     */
    public Builder() {
      wrapper = CatalogObjectType.PRODUCT_SET.createWrapper();
      productSet = new ProductSet.Builder().id(wrapper.object_id.id);
    }

    public Builder(CatalogProductSet productSet) {
      wrapper = productSet.getBackingObject().newBuilder();
      this.productSet = wrapper.product_set.newBuilder();
    }

    public Builder setName(String name) {
      this.productSet.name(name);
      return this;
    }

    public Builder setAppliesToCustomAmount(boolean appliesToCustomAmounts) {
      this.productSet.custom_amounts(appliesToCustomAmounts);
      return this;
    }

    /**
     * Exact cannot be combined with min or max and must be positive. Null clears it and passes
     * every check. Checks read the builder's current values, so call order matters: with min 2
     * set, setting exact 3 fails, but clearing min first lets it pass.
     */
    public Builder setQuantityExact(Integer quantityExact) {
      checkState(quantityExact == null || getQuantityMin() == null,
          "Product set can not have both quantityMin and quantityExact");
      checkState(quantityExact == null || getQuantityMax() == null,
          "Product set can not have both quantityMax and quantityExact");
      checkState(quantityExact == null || quantityExact > 0,
          "quantityExact must be greater than 0");

      this.productSet.quantity_exact(quantityExact);
      return this;
    }

    /**
     * When both are set, max must be strictly greater than min. With max 3 set, min 3 fails and
     * min 2 passes.
     */
    public Builder setQuantityMin(Integer quantityMin) {
      checkState(quantityMin == null || getQuantityExact() == null,
          "Product set can not have both quantityMin and quantityExact");
      checkState(quantityMin == null || quantityMin > 0,
          "quantityMin must be greater than 0");
      checkState(getQuantityMax() == null
              || quantityMin == null
              || getQuantityMax() > quantityMin,
          "quantityMax must be greater than quantityMin");

      this.productSet.quantity_min(quantityMin);
      return this;
    }

    /**
     * Only the exclusion with exact and positivity are checked here. The max-greater-than-min rule
     * is enforced only in setQuantityMin.
     */
    public Builder setQuantityMax(Integer quantityMax) {
      checkState(quantityMax == null || getQuantityExact() == null,
          "Product set can not have both quantityMax and quantityExact");
      checkState(quantityMax == null || quantityMax > 0,
          "quantityMax must be greater than 0");

      this.productSet.quantity_max(quantityMax);
      return this;
    }

    /**
     * Any and all cannot both be non-empty. An empty list counts as unset on either side, so an
     * empty list may sit beside a non-empty one.
     */
    public Builder setProductsAny(List<ObjectId> productsAny) {
      checkState(productsAny == null || productsAny.isEmpty()
              || getProductsAll() == null || getProductsAll().isEmpty(),
          "Product set can not have both productsAny and productsAll");
      this.productSet.products_any(productsAny);
      return this;
    }

    public Builder setProductsAll(List<ObjectId> productsAll) {
      checkState(productsAll == null || productsAll.isEmpty()
              || getProductsAny() == null || getProductsAny().isEmpty(),
          "Product set can not have both productsAny and productsAll");
      this.productSet.products_all(productsAll);
      return this;
    }

    public Builder setAllProducts(boolean allProducts) {
      this.productSet.all_products(allProducts);
      return this;
    }

    public String getName() {
      return Wire.get(this.productSet.name, "");
    }

    /**
     * These getters return null when unset.
     */
    public Integer getQuantityExact() {
      return Wire.get(this.productSet.quantity_exact, null);
    }

    public Integer getQuantityMin() {
      return Wire.get(this.productSet.quantity_min, null);
    }

    public Integer getQuantityMax() {
      return Wire.get(this.productSet.quantity_max, null);
    }

    public List<ObjectId> getProductsAny() {
      return Wire.get(this.productSet.products_any, null);
    }

    public List<ObjectId> getProductsAll() {
      return Wire.get(this.productSet.products_all, null);
    }

    /**
     * Sets the same id on the wrapper and the product set so they stay equal.
     */
    public Builder setIdForTest(String id) {
      final ObjectId oid = Wire.get(wrapper.object_id, new ObjectId.Builder().build());
      wrapper.object_id(oid.newBuilder().id(id).build());
      this.productSet.id(id);
      return this;
    }

    public CatalogProductSet build() {
      wrapper.product_set(this.productSet.build());
      return new CatalogProductSet(wrapper.build());
    }
  }

  public CatalogProductSet(ObjectWrapper backingObject) {
    super(backingObject);
  }

  @Override public String getSortText() {
    return getName();
  }

  public String getName() {
    return Wire.get(object().name, "");
  }

  /**
   * A helper to get the minimum number of objects the set should be considered applying to.
   *
   * This gives the min quantity if it is set, otherwise the exact quantity if it is set. This
   * will return null if neither is set.
   */
  public BigDecimal getEffectiveMin() {
    // Min takes priority over exact. Exact 3 alone gives 3 for both effective bounds; min 2 with
    // max 5 gives 2 and 5.
    if (object().quantity_min != null) {
      return new BigDecimal(object().quantity_min);
    }
    if (object().quantity_exact != null) {
      return new BigDecimal(object().quantity_exact);
    }
    return null;
  }

  /**
   * A helper to get the maximum number of objects the set should be considered applying to.
   *
   * This gives the max quantity if it is set, otherwise the exact quantity if it is set. This
   * will return null if neither is set.
   */
  public BigDecimal getEffectiveMax() {
    if (object().quantity_max != null) {
      return new BigDecimal(object().quantity_max);
    }
    if (object().quantity_exact != null) {
      return new BigDecimal(object().quantity_exact);
    }
    return null;
  }

  /** @return the exact quantity set in the product set */
  public BigDecimal getQuantityExact() {
    // Greedy means no min, max or exact is set. Such a set counts as exactly one.
    if (isGreedy()) {
      // Always treat greedy as a quantity of 1
      return BigDecimal.ONE;
    }
    return new BigDecimal(object().quantity_exact);
  }

  /** @return the min quantity set in the product set */
  public BigDecimal getQuantityMin() {
    return new BigDecimal(object().quantity_min);
  }

  /** @return the max quantity set in the product set */
  public BigDecimal getQuantityMax() {
    return new BigDecimal(object().quantity_max);
  }

  /**
   * This quantity either describes a min value or an exact value, depending on whether
   * {@link #isMin()} is true or false; a set with only a max gives its max quantity
   */
  public BigDecimal getQuantity() {
    // When min and max are unset this falls back to getQuantityExact, which gives 1 for a greedy
    // set.
    if (isMin()) {
      return getQuantityMin();
    } else if (isMax()) {
      return getQuantityMax();
    } else {
      return getQuantityExact();
    }
  }

  /** Whether this product set represents a greedy quantity */
  public boolean isGreedy() {
    return object().quantity_min == null && object().quantity_max == null
        && object().quantity_exact == null;
  }

  /**
   * Whether this product set has a min quantity, as returned by {@link #getQuantityMin()}.
   */
  public boolean isMin() {
    return object().quantity_min != null;
  }

  /**
   * Whether this product set has a max quantity, as returned by {@link #getQuantityMax()}.
   */
  public boolean isMax() {
    return object().quantity_max != null;
  }

  /**
   * Whether this product set represents a quantity whose min and max quantities are both
   * determined by {@link #getQuantityExact()}
   */
  public boolean isExact() {
    // True whenever min and max are both unset, which includes greedy sets with no exact value.
    return !isMin() && !isMax();
  }

  /**
   * True only when min and max are both set. A set with only a max is neither a range nor exact.
   */
  public boolean isRange() {
    return isMin() && isMax();
  }

  /**
   * Whether this product set applies to all products in the catalog.
   *
   * @return True if this product set applies to all products in the catalog.
   */
  public boolean getAllProducts() {
    return Wire.get(object().all_products, ProductSet.DEFAULT_ALL_PRODUCTS);
  }

  /**
   * Whether this product set applies to custom amount line items.
   *
   * @return True if this product set applies to custom amount line items.
   */
  public boolean isAppliesToCustomAmount() {
    Boolean customAmounts = object().custom_amounts;
    return Wire.get(object().custom_amounts, ProductSet.DEFAULT_CUSTOM_AMOUNTS);
  }

  public List<ObjectId> getProductsAny() {
    return object().products_any;
  }

  public List<ObjectId> getProductsAll() {
    return object().products_all;
  }

  /**
   * A non-empty all list takes precedence. Otherwise the any list is returned, even if it is empty
   * or null.
   */
  public List<ObjectId> getProducts() {
    return hasProductsAll() ? getProductsAll() : getProductsAny();
  }

  /**
   * Null and empty both count as absent.
   */
  public boolean hasProductsAny() {
    return getProductsAny() != null && !getProductsAny().isEmpty();
  }

  public boolean hasProductsAll() {
    return getProductsAll() != null && !getProductsAll().isEmpty();
  }

  @Override public String toString() {
    return String.format("%s{id=%s, name=%s}",
        getClass().getSimpleName(),
        getId(),
        getName());
  }
}
