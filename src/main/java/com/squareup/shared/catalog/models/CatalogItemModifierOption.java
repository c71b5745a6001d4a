/*
 * Wraps an ItemModifierOption, a priced entry tied to a modifier list by an ObjectId. Money is
 * converted to the proto price and back through Dineros. The getters apply defaults for missing
 * fields, and getRelations ties the option to its list id for the catalog. The create factory and
 * the Builder both copy the wrapper's object id into the message id.
 */
package com.squareup.shared.catalog.models;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.api.items.ItemModifierOption;
import com.squareup.api.items.Type;
import com.squareup.protos.common.Money;
import com.squareup.shared.catalog.Queries;
import com.squareup.shared.catalog.utils.Dineros;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import shadow.com.squareup.api.sync.ObjectId;
import shadow.com.squareup.api.sync.ObjectWrapper;
import shadow.com.squareup.wire.Wire;

/**
 * Represents an ItemModifierOption in an Catalog.
 */
@ObjectiveCName("CTGCatalogItemModifierOption")
public final class CatalogItemModifierOption extends CatalogObject<ItemModifierOption> {

  public static CatalogItemModifierOption create(String name, Money price, int ordinal,
      ObjectId modifierListId) {
    ObjectWrapper.Builder wrapper = CatalogObjectType.ITEM_MODIFIER_OPTION
        .createWrapper();
    // The price is converted with toDineroOrNull here, whereas Builder.setPrice uses toDinero.
    return new CatalogItemModifierOption(wrapper
        .item_modifier_option(new ItemModifierOption.Builder()
            .name(name)
            .price(Dineros.toDineroOrNull(price))
            .id(wrapper.object_id.id)
            .ordinal(ordinal)
            .modifier_list(modifierListId).build())
        .build());
  }

  public CatalogItemModifierOption(ObjectWrapper backingObject) {
    super(backingObject);
  }

  @Override public String getSortText() {
    return Queries.fixedLengthOrdinal(getOrdinal());
  }

  public Money getPrice() {
    // Wire.get with a null default returns the raw field, which is then converted back to Money by
    // Dineros.toMoney.
    return Dineros.toMoney(Wire.get(object().price, null));
  }

  public boolean isOnByDefault() {
    return Wire.get(object().on_by_default, ItemModifierOption.DEFAULT_ON_BY_DEFAULT);
  }

  @Override public String getMerchantCatalogObjectToken() {
    return object().catalog_object_reference == null ? null
        : object().catalog_object_reference.catalog_object_token;
  }

  public String getName() {
    return Wire.get(object().name, "");
  }

  public int getOrdinal() {
    return Wire.get(object().ordinal, ItemModifierOption.DEFAULT_ORDINAL);
  }

  public String getModifierListId() {
    ItemModifierOption option = object();
    // Returns "" when the list reference or its id is missing.
    return option.modifier_list != null && option.modifier_list.id != null
        ? option.modifier_list.id : "";
  }

  @Override public Map<CatalogRelation, List<String>> getRelations() {
    // A single relation whose value is a one-element list. It holds "" when no list is set.
    return Collections.singletonMap(CatalogRelation.REF_MODIFIER_OPTION_MODIFIER_LIST,
        Collections.singletonList(getModifierListId()));
  }

  @Override public List<Type> getReferentTypes() {
    // The only referent type is the modifier list, matching the single relation above.
    return Collections.singletonList(Type.ITEM_MODIFIER_LIST);
  }

  @Override public String toString() {
    return getClass().getSimpleName() + "{"
        + "id=" + getId() + ", "
        + "name=" + getName()
        + "}";
  }

  public static final class Builder {
    private final ObjectWrapper.Builder wrapper;
    private final ItemModifierOption.Builder itemModifierOption;

    public Builder() {
      wrapper = CatalogObjectType.ITEM_MODIFIER_OPTION.createWrapper();
      itemModifierOption = new ItemModifierOption.Builder().id(wrapper.object_id.id);
    }

    public Builder(String id) {
      wrapper = CatalogObjectType.ITEM_MODIFIER_OPTION.createWrapper(id);
      itemModifierOption = new ItemModifierOption.Builder().id(wrapper.object_id.id);
    }

    public Builder setId(String id) {
      itemModifierOption.id(id);
      // Keeps the message id and the wrapper's object id in step; other ObjectId fields are
      // carried over.
      wrapper.object_id(wrapper.object_id.newBuilder().id(id).build());
      return this;
    }

    public Builder setName(String name) {
      itemModifierOption.name(name);
      return this;
    }

    public Builder setPrice(Money price) {
      itemModifierOption.price(Dineros.toDinero(price));
      return this;
    }

    public Builder setOrdinal(int ordinal) {
      itemModifierOption.ordinal(ordinal);
      return this;
    }

    /**
     * Takes a typed ObjectId directly, unlike the membership builders, which wrap a string id with
     * wrapId.
     */
    public Builder setModifierListId(ObjectId id) {
      itemModifierOption.modifier_list(id);
      return this;
    }

    public Builder setOnByDefault(boolean onByDefault) {
      itemModifierOption.on_by_default(onByDefault);
      return this;
    }

    public CatalogItemModifierOption build() {
      return new CatalogItemModifierOption(
          wrapper.item_modifier_option(itemModifierOption.build()).build());
    }
  }
}
