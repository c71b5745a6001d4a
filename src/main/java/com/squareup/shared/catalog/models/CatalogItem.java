package com.squareup.shared.catalog.models;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.api.items.Item;
import com.squareup.api.items.ItemOptionForItem;
import com.squareup.api.items.MerchantCatalogObjectReference;
import com.squareup.api.items.Type;
import com.squareup.api.items.Visibility;
import com.squareup.shared.catalog.connectv2.models.CatalogItemOption;
import com.squareup.shared.catalog.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import shadow.com.squareup.api.sync.ObjectId;
import shadow.com.squareup.api.sync.ObjectWrapper;
import shadow.com.squareup.wire.Wire;

/**
 * A Catalog Item is an abstraction class to wrap a catalog object which represents a sellable item.
 * Regardless of how the underlying platform stores the item, the methods on this class will remain
 * constant and serve as a general abstraction for any usage whether it be for display or backend
 * processes.
 */
@ObjectiveCName("CTGCatalogItem")
public final class CatalogItem extends CatalogObject<Item> implements SupportsSearch {

  /**
   * Mutable item object. Use this class to update and modify existing or unsaved catalog item
   * objects.
   */
  public static final class Builder {

    private final ObjectWrapper.Builder wrapper;
    private final Item.Builder item;

    /**
     * True when the builder holds changes not yet saved. A new item starts dirty, and a mirror of
     * an existing item starts clean.
     */
    private boolean dirty;

    public Builder(Item.Type type) {
      wrapper = CatalogObjectType.ITEM.createWrapper();
      item = new Item.Builder().type(type).id(wrapper.object_id.id);
      dirty = true;
    }

    /**
     * Retrieves a mutable mirror of an existing catalog item.
     *
     * @param item catalog item object.
     */
    public Builder(CatalogItem item) {
      // This mirrors the existing backing object, and the next line expects that object to carry
      // an item.
      wrapper = item.getBackingObject().newBuilder();
      this.item = wrapper.item.newBuilder();
      dirty = false;
    }

    /**
     * Returns a byte array containing a serialized mutable item builder model.
     */
    public byte[] toByteArray() {
      // The dirty flag is written alongside the wrapper bytes, so fromByteArray can restore it.
      return toByteArrayWithDirtyPrefix(build().getBackingObject(), dirty);
    }

    /**
     * Returns a mutable item builder instance filled with a serialized model item.
     *
     * @param byteArray Bytes containing a serialized mutable item builder model to recreate.
     */
    public static Builder fromByteArray(byte[] byteArray) {
      // The flag is read from the same bytes that hold the wrapper.
      boolean dirtyFlag = dirtyFlag(byteArray);
      ObjectWrapper.Builder wrapper = fromByteArrayWithDirtyFlag(byteArray);
      // A wrapper with no item gets an empty item builder instead of failing.
      Item.Builder item = wrapper.item == null ? new Item.Builder() : wrapper.item.newBuilder();
      return new Builder(wrapper, item, dirtyFlag);
    }

    private Builder(
        ObjectWrapper.Builder wrapper,
        Item.Builder item,
        boolean dirty) {
      this.wrapper = wrapper;
      this.item = item;
      this.dirty = dirty;
    }

    /**
     * Sets the id, which is the backend identifier for this item.
     */
    public Builder setId(String id) {
      // object_id can be unset on a builder restored from bytes, so an empty ObjectId stands in
      // before the id is replaced.
      ObjectId currentId = Wire.get(wrapper.object_id, new ObjectId.Builder().build());
      wrapper.object_id(currentId.newBuilder().id(id).build());
      // This keeps the item id equal to the wrapper id. It does not mark the builder dirty.
      item.id(id);
      return this;
    }

    public Builder setMerchantCatalogObjectReference(
        MerchantCatalogObjectReference merchantCatalogObjectReference) {
      // This does not mark the builder dirty.
      item.catalog_object_reference(merchantCatalogObjectReference);
      return this;
    }

    /**
     * Sets whether the item is available for pickup.
     */
    public Builder setIsAvailableForPickup(boolean isAvailableForPickup) {
      dirty = true;
      item.available_for_pickup(isAvailableForPickup);
      return this;
    }

    /**
     * Returns the description of this item.
     */
    public String getDescription() {
      return Wire.get(item.description, "");
    }

    /**
     * Sets the description of this item.
     *
     * @param description String containing a description of this item.
     */
    public Builder setDescription(String description) {
      dirty = true;
      item.description(description);
      return this;
    }

    /**
     * Returns the name of this item.
     */
    public String getName() {
      return Wire.get(item.name, "");
    }

    /**
     * Sets the name of this item.
     *
     * @param name The name of this item.
     */
    public Builder setName(String name) {
      dirty = true;
      item.name(name);
      return this;
    }

    /**
     * Adds an item option to this item.
     *
     * @param catalogItemOption option to add to item.
     */
    public Builder addOption(CatalogItemOption catalogItemOption) {
      ItemOptionForItem optionForItem = new ItemOptionForItem(catalogItemOption.getId());
      // item_options is a list, so adding the same option twice stores it twice. This does not
      // mark the builder dirty.
      item.item_options.add(optionForItem);
      return this;
    }

    /**
     * Removes an item option from this item.
     *
     * @param catalogItemOption option to remove from item.
     */
    public Builder removeOption(CatalogItemOption catalogItemOption) {
      ItemOptionForItem optionForItem = new ItemOptionForItem(catalogItemOption.getId());
      // This matches entries equal to an option built from the same id. List.remove drops only the
      // first match.
      item.item_options.remove(optionForItem);
      return this;
    }

    /**
     * Removes all item options from this Item.
     */
    public Builder removeAllOptions() {
      item.item_options.clear();
      return this;
    }

    /**
     * Clears the image id.
     */
    public Builder clearImageId() {
      dirty = true;
      // With the image unset, hasImage turns false and the image relation disappears.
      item.image(null);
      return this;
    }

    /**
     * Sets the imageId for this item.
     *
     * @param imageId Id which corresponds to this object's image.
     */
    public Builder setImageId(String imageId) {
      dirty = true;
      // The bare id is wrapped as an ITEM_IMAGE reference.
      item.image(CatalogObjectType.ITEM_IMAGE.wrapId(imageId));
      return this;
    }

    /**
     * Returns the abbreviation of this item.
     */
    public String getAbbreviation() {
      return Wire.get(item.abbreviation, "");
    }

    /**
     * Sets the abbreviation of this item.
     *
     * @param abbreviation The abbreviation of this item.
     */
    public Builder setAbbreviation(String abbreviation) {
      dirty = true;
      item.abbreviation(abbreviation);
      return this;
    }

    /**
     * Returns the color of this item.
     */
    public String getColor() {
      return Wire.get(item.color, "");
    }

    /**
     * Returns the id of this item.
     */
    public String getId() {
      // This returns an empty string when either the object_id or its id is unset.
      return wrapper.object_id == null || wrapper.object_id.id == null ? "" : wrapper.object_id.id;
    }

    /**
     * Returns the type of this item.
     */
    public Item.Type getItemType() {
      return Wire.get(item.type, Item.DEFAULT_TYPE);
    }

    /**
     * Sets the color of this item.
     *
     * @param color String containing a hex color value.
     */
    public Builder setColor(String color) {
      dirty = true;
      item.color(color);
      return this;
    }

    /**
     * Sets the id of the category associated with this item.
     *
     * @param categoryId Id corresponding the the category associated with this item.
     *     Null represents no category.
     */
    public Builder setCategoryId(String categoryId) {
      dirty = true;
      // Null clears the category instead of wrapping a null id.
      if (categoryId != null) {
        item.menu_category(CatalogObjectType.ITEM_CATEGORY.wrapId(categoryId));
      } else {
        item.menu_category(null);
      }

      return this;
    }

    /**
     * Sets whether the modifier screen is skipped for this item.
     */
    public Builder setSkipsModifierScreen(boolean skipsModifierScreen) {
      dirty = true;
      item.skips_modifier_screen(skipsModifierScreen);
      return this;
    }

    public boolean isEcomAvailable() {
      return Wire.get(item.ecom_available, Item.DEFAULT_ECOM_AVAILABLE);
    }

    /**
     * Sets the ecom availability of this item.
     *
     * @param ecomAvailable If true, this item is available through ecom.
     */
    public Builder setEcomAvailable(boolean ecomAvailable) {
      dirty = true;
      item.ecom_available(ecomAvailable);
      return this;
    }

    /**
     * Build a catalog object item from this builder.
     */
    public CatalogItem build() {
      wrapper.item(item.build());
      return new CatalogItem(wrapper.build());
    }

    public String getMerchantCatalogObjectToken() {
      // This returns null when there is no reference, unlike the string getters, which default to
      // an empty string.
      return item.catalog_object_reference == null ? null
          : item.catalog_object_reference.catalog_object_token;
    }
  }

  public CatalogItem(ObjectWrapper objectWrapper) {
    super(objectWrapper);
  }

  /*
   * Getters
   */

  @Override
  public String getMerchantCatalogObjectToken() {
    return object().catalog_object_reference == null ? null
        : object().catalog_object_reference.catalog_object_token;
  }

  public Item.Type getItemType() {
    return Wire.get(object().type, Item.DEFAULT_TYPE);
  }

  public boolean isGiftCard() {
    return getItemType() == Item.Type.GIFT_CARD;
  }

  /**
   * Returns the name of this item.
   */
  public String getName() {
    return Wire.get(object().name, "");
  }

  /**
   * Returns the description of this item.
   */
  public String getDescription() {
    return Wire.get(object().description, "");
  }

  /**
   * Returns true if this item is available for pickup.
   */
  public boolean isAvailableForPickup() {
    return Wire.get(object().available_for_pickup, Item.DEFAULT_AVAILABLE_FOR_PICKUP);
  }

  /**
   * Returns true if this item's visibility is public.
   */
  public boolean isPublic() {
    // An unset visibility falls back to Item.DEFAULT_VISIBILITY before the comparison.
    return Visibility.PUBLIC.equals(Wire.get(object().visibility, Item.DEFAULT_VISIBILITY));
  }

  /**
   * Returns true if this item has an image
   */
  public boolean hasImage() {
    Item item = object();
    // An image reference with a null or empty id counts as no image.
    return item.image != null
        && item.image.id != null
        && !item.image.id.equals("");
  }

  /**
   * Retrieves this item's image id if it exists.
   */
  public String getImageId() {
    Item item = object();

    return hasImage() ? item.image.id : "";
  }

  /**
   * Returns the abbreviation of this item.
   */
  public String getAbbreviation() {
    return Wire.get(object().abbreviation, "");
  }

  /**
   * Retrieves either the abbreviation if it exists, or the abbreviated name if not.
   */
  public String getAbbreviationOrAbbreviatedName() {
    String abbreviation = getAbbreviation();

    // For example, a blank abbreviation "  " makes this use the abbreviated name instead.
    return StringUtils.isBlank(abbreviation) ? StringUtils.abbreviate(getName()) : abbreviation;
  }

  /**
   * Returns the color of this item.
   */
  public String getColor() {
    return Wire.get(object().color, "");
  }

  /**
   * Returns true if this item has an associated category.
   */
  public boolean hasMenuCategory() {
    Item item = object();

    return item.menu_category != null
        && item.menu_category.id != null
        && !item.menu_category.id.equals("");
  }

  /**
   * Retrieves this item's category id if it has been setup.
   *
   * @see #hasMenuCategory()
   */
  public String getMenuCategoryId() {
    Item item = object();

    // This returns an empty string when there is no category, never null.
    return hasMenuCategory() ? item.menu_category.id : "";
  }

  /**
   * Returns true if the modifier screen is skipped for this item.
   */
  public boolean skipsModifierScreen() {
    return Wire.get(object().skips_modifier_screen, Item.DEFAULT_SKIPS_MODIFIER_SCREEN);
  }

  /**
   * Returns a list with all the optionIds which belong to this items.
   */
  public List<String> getAllItemOptionIds() {
    List<String> itemOptionIds = new ArrayList<>();

    // Ids keep the item_options order. A new list is returned on every call.
    for (ItemOptionForItem itemOptionForItem : object().item_options) {
      itemOptionIds.add(itemOptionForItem.item_option_id);
    }

    return itemOptionIds;
  }

  /**
   * Returns true if this item is available through ecom.
   */
  public boolean isEcomAvailable() {
    return Wire.get(object().ecom_available, Item.DEFAULT_ECOM_AVAILABLE);
  }

  @Override public Map<CatalogRelation, List<String>> getRelations() {
    Map<CatalogRelation, List<String>> relations = new LinkedHashMap<>();

    // Only references that are set are added. An item with neither a category nor an image gives
    // an empty map.
    if (hasMenuCategory()) {
      relations.put(CatalogRelation.REF_ITEM_CATEGORY,
          Collections.singletonList(getMenuCategoryId()));
    }

    if (hasImage()) {
      relations.put(CatalogRelation.REF_ITEM_IMAGE,
          Collections.singletonList(getImageId()));
    }

    return Collections.unmodifiableMap(relations);
  }

  @Override
  public List<Type> getReferentTypes() {
    // Both types are listed even when the item has no category or image.
    return Arrays.asList(Type.MENU_CATEGORY, Type.ITEM_IMAGE);
  }

  @Override public String getSortText() {
    return Wire.get(object().name, "");
  }

  @Override public List<String> searchKeywords() {
    // Keywords come only from the name. The description and abbreviation are not searched.
    return StringUtils.normalizedKeywordsForWordPrefixSearchWithSpecialCharactersIgnored(getName());
  }
}
