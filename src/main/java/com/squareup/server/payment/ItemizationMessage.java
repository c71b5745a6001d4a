/*
 * Models one itemized line of a payment: item identity, notes, quantity with precision and unit,
 * prices, adjustments and modifiers. Both factories pass -1 as the legacy integer quantity, so the
 * constructor's check requires a non-null decimal quantity from them. Getters reconcile legacy and
 * current fields (name versus item_name, notes versus description, quantity versus item_quantity,
 * price_cents versus price_money). Equals and hashCode compare through those getters, so both
 * shapes of the same data match. Money amounts and the currency are also copied into separate cent
 * and currency fields at construction.
 */
package com.squareup.server.payment;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.squareup.money.MoneyBuilder;
import com.squareup.protos.common.CurrencyCode;
import com.squareup.protos.common.Money;
import com.squareup.quantity.DecimalQuantity;
import com.squareup.util.BigDecimals;
import com.squareup.util.Objects;
import com.squareup.util.Strings;
import com.squareup.util.Urls;

import java.math.BigDecimal;
import java.util.List;

public class ItemizationMessage {

  /**
   * Builds a message for an outgoing request with no image URL, creation time or version; since
   * quantity is fixed at -1, a null itemQuantity makes the constructor throw.
   */
  public static ItemizationMessage forRequest(String itemId, String itemName, String imageToken,
      String notes, String itemVariationId, String itemVariationName,
      BigDecimal itemQuantity, int quantityPrecision, String unitName, String unitAbbreviation,
      Money priceMoney,
      Money totalMoney, List<ItemizedAdjustmentMessage> adjustments,
      List<ItemModifierMessage> appliedModifierOptions, String color) {
    return new ItemizationMessage(itemId, itemName, notes, itemVariationId,
        itemVariationName, -1, itemQuantity, quantityPrecision, unitName, unitAbbreviation,
        priceMoney, totalMoney,
        adjustments, appliedModifierOptions,
        color, imageToken, null, null, null);
  }

  /**
   * Like forRequest but also sets image URL, creation time and version, all of which equals and
   * hashCode take into account.
   */
  public static ItemizationMessage forTest(String itemId, String itemName, String notes,
      String itemVariationId, String itemVariationName, BigDecimal itemQuantity,
      int quantityPrecision, String unitName, String unitAbbreviation, Money priceMoney,
      Money totalMoney,
      String imageToken, List<ItemizedAdjustmentMessage> adjustments,
      List<ItemModifierMessage> appliedModifierOptions,
      String color, String imageUrl, String createdAt, String version) {
    return new ItemizationMessage(itemId, itemName, notes, itemVariationId,
        itemVariationName, -1, itemQuantity, quantityPrecision, unitName, unitAbbreviation,
        priceMoney, totalMoney,
        adjustments, appliedModifierOptions, color,
        imageToken, imageUrl, createdAt, version);
  }

  public final String item_id;
  /**
   * Legacy name, always null when built through the constructor; read only as a fallback in
   * getItemName.
   */
  @Deprecated private final String name;
  private final String item_name;
  private final String notes;
  public final String image_token;

  /**
   * Legacy notes field, null through the constructor; getNotes uses it only when notes is null.
   */
  @Deprecated private final String description;

  /**
   * Legacy whole-number quantity where -1 means unset; the constructor requires exactly one of
   * this and item_quantity to carry the value.
   */
  @Deprecated @VisibleForTesting public final int quantity;
  @Nullable @VisibleForTesting public final DecimalQuantity item_quantity;
  private final int quantity_precision;
  private final String unit_name;
  private final String unit_abbreviation;
  private final Money price_money;
  public final Money total_money;
  public final String item_variation_id;
  public final String item_variation_name;
  public final List<ItemizedAdjustmentMessage> adjustments;
  public final List<ItemModifierMessage> applied_modifier_options;
  public final String color;
  private final String image_url;
  public final String created_at;

  /**
   * Copied from price_money.amount at construction and preferred by getPriceMoney when the two
   * disagree.
   */
  private final long price_cents;
  public final long total_amount_cents;
  public final CurrencyCode currency_code;

  /**
   * Returns notes, else the legacy description, else null.
   */
  public String getNotes() {
    return Strings.valueOrDefault(notes, Strings.valueOrDefault(description, (String) null));
  }

  public String getImageUrl() { return Urls.validateImageUrl(image_url); }

  // Favors the item_name field over the legacy name field.
  public String getItemName() {
    return Strings.valueOrDefault(item_name, name);
  }

  /**
   * Prefers the decimal item_quantity; when it is null the legacy integer is wrapped, so a stored
   * quantity of 3 yields a BigDecimal of 3.
   */
  public BigDecimal getItemQuantity() {
    DecimalQuantity quantity;
    if (item_quantity != null) {
      quantity = item_quantity;
    } else {
      quantity = DecimalQuantity.of(this.quantity);
    }
    return quantity.asBigDecimal();
  }

  public int getQuantityPrecision() {
    return quantity_precision;
  }

  /**
   * Null unit names and abbreviations read as empty strings, so equals and hashCode treat null and
   * an empty string alike.
   */
  public String getUnitName() {
    return unit_name == null ? "" : unit_name;
  }

  public String getUnitAbbreviation() {
    return unit_abbreviation == null ? "" : unit_abbreviation;
  }

  // When price_cents disagrees with price_money, price_cents wins.
  public Money getPriceMoney() {
    // Example: price_cents 500 with price_money.amount 450 yields a new Money of 500 in
    // price_money's currency, while equal amounts return price_money itself.
    boolean isPriceMoneyConflicting = price_cents != price_money.amount;

    return isPriceMoneyConflicting ? MoneyBuilder.of(price_cents, price_money.currency_code)
        : price_money;
  }

  protected ItemizationMessage(String itemId, String itemName, String notes,
      String itemVariationId, String itemVariationName, int quantity,
      BigDecimal itemQuantity, int quantityPrecision, String unitName, String unitAbbreviation,
      Money priceMoney,
      Money totalMoney, List<ItemizedAdjustmentMessage> adjustments,
      List<ItemModifierMessage> appliedModifierOptions,
      String color, String imageToken, String imageUrl, String createdAt, String version) {
    this.item_id = itemId;
    this.name = null;
    this.item_name = itemName;
    this.notes = notes;
    this.image_token = imageToken;
    this.description = null;
    this.quantity = quantity;
    this.item_quantity = DecimalQuantity.of(itemQuantity);
    this.quantity_precision = quantityPrecision;
    this.unit_name = unitName;
    this.unit_abbreviation = unitAbbreviation;
    this.price_money = priceMoney;
    this.total_money = totalMoney;
    this.item_variation_id = itemVariationId;
    this.item_variation_name = itemVariationName;
    this.adjustments = adjustments;
    this.applied_modifier_options = appliedModifierOptions;
    this.color = color;
    this.image_url = imageUrl;
    this.created_at = createdAt;
    // A null priceMoney or totalMoney fails here with a NullPointerException when its amount is
    // read; the currency always comes from priceMoney, even if totalMoney carries another.
    this.price_cents = priceMoney.amount;
    this.total_amount_cents = totalMoney.amount;
    this.currency_code = priceMoney.currency_code;
    this.item_version = version;

    // Rejects both-unset and both-set: quantity -1 with a null itemQuantity throws, as does
    // quantity 2 with a non-null itemQuantity; the check runs only after every field is assigned.
    if ((quantity == -1) && (itemQuantity == null)
        || (quantity != -1) && (itemQuantity != null)) {
      throw new IllegalStateException("Exactly one of quantity and item_quantity must be set");
    }
  }

  /**
   * Set from the version argument; null when built by forRequest.
   */
  public final String item_version;

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ItemizationMessage that = (ItemizationMessage) o;
    // Compares through the getters, so a legacy name and an equal item_name match, and quantities
    // ignore scale, so 2 and 2.00 are equal; image_token and the raw quantity fields are not
    // compared.
    boolean valuesEqual =
        Objects.equal(item_id, that.item_id) &&
            Objects.equal(getItemName(), that.getItemName()) &&
            Objects.equal(getNotes(), that.getNotes()) &&
            BigDecimals.equalsIgnoringScale(getItemQuantity(), that.getItemQuantity()) &&
            Objects.equal(getQuantityPrecision(), that.getQuantityPrecision()) &&
            Objects.equal(getUnitName(), that.getUnitName()) &&
            Objects.equal(getUnitAbbreviation(), that.getUnitAbbreviation()) &&
            Objects.equal(getPriceMoney(), that.getPriceMoney()) &&
            Objects.equal(total_money, that.total_money) &&
            Objects.equal(item_variation_id, that.item_variation_id) &&
            Objects.equal(item_variation_name, that.item_variation_name) &&
            Objects.equal(adjustments, that.adjustments) &&
            Objects.equal(applied_modifier_options, that.applied_modifier_options) &&
            Objects.equal(color, that.color) &&
            Objects.equal(image_url, that.image_url) &&
            Objects.equal(created_at, that.created_at) &&
            Objects.equal(price_cents, that.price_cents) &&
            Objects.equal(total_amount_cents, that.total_amount_cents) &&
            Objects.equal(currency_code, that.currency_code) &&
            Objects.equal(item_version, that.item_version);

    return valuesEqual;
  }

  @Override public int hashCode() {
    // Mirrors equals field for field and normalizes the quantity's scale, so 2 and 2.00, which
    // equals treats as equal, also hash alike.
    return Objects.hashCode(item_id,
        getItemName(),
        getNotes(),
        BigDecimals.normalizeScale(getItemQuantity()),
        getQuantityPrecision(),
        getUnitName(),
        getUnitAbbreviation(),
        getPriceMoney(),
        total_money,
        item_variation_id,
        item_variation_name,
        adjustments,
        applied_modifier_options,
        color,
        image_url,
        created_at,
        price_cents,
        total_amount_cents,
        currency_code,
        item_version);
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("Itemization{");
    sb.append("item_id='").append(item_id).append('\'');
    sb.append(", item_name='").append(getItemName()).append('\'');
    sb.append(", notes='").append(getNotes()).append('\'');
    sb.append(", item_variation_id='").append(item_variation_id).append('\'');
    sb.append(", item_variation_name='").append(item_variation_name).append('\'');
    // Unlike equals, prints the raw quantity, item_quantity and price_money rather than the
    // reconciled getter values.
    sb.append(", quantity='").append(quantity).append('\'');
    sb.append(", item_quantity='").append(item_quantity).append('\'');
    sb.append(", quantity_precision='").append(getQuantityPrecision()).append('\'');
    sb.append(", unit_name='").append(getUnitName()).append('\'');
    sb.append(", unit_abbreviation='").append(getUnitAbbreviation()).append('\'');
    sb.append(", price_money='").append(price_money).append('\'');
    sb.append(", total_money='").append(total_money).append('\'');
    sb.append(", adjustments='").append(adjustments).append('\'');
    sb.append(", applied_modifier_options='").append(applied_modifier_options).append('\'');
    sb.append(", color='").append(color).append('\'');
    sb.append(", image_token='").append(image_token).append('\'');
    sb.append(", image_url='").append(image_url).append('\'');
    sb.append(", created_at='").append(created_at).append('\'');
    sb.append(", item_version='").append(item_version).append('\'');
    sb.append(", price_cents='").append(price_cents).append('\'');
    sb.append(", total_amount_cents='").append(total_amount_cents).append('\'');
    sb.append(", currency_code='").append(currency_code);
    sb.append('}');
    return sb.toString();
  }
}
