package com.squareup.shared.catalog.models;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.api.items.MenuCategory;
import com.squareup.shared.catalog.utils.StringUtils;

import java.util.List;

import shadow.com.squareup.api.sync.ObjectId;
import shadow.com.squareup.api.sync.ObjectWrapper;
import shadow.com.squareup.wire.Wire;

/**
 * Item Category represents an organizational unit for modelling a group of items for display.
 * Regardless of how the underlying platform stores the category, the methods on this class will
 * remain constant and serve as a general abstraction for any usage whether it be for display or
 * backend processes.
 */
@ObjectiveCName("CTGCatalogItemCategory")
public class CatalogItemCategory extends CatalogObject<MenuCategory> implements SupportsSearch {

  public CatalogItemCategory(ObjectWrapper object) {
    super(object);
  }

  /**
   * Mutable category model to allow for builder patterns.
   */
  public static final class Builder {

    private final ObjectWrapper.Builder wrapper;
    private final MenuCategory.Builder category;

    public Builder() {
      wrapper = CatalogObjectType.ITEM_CATEGORY.createWrapper();
      // The category starts with the wrapper's id, so both agree.
      category = new MenuCategory.Builder().id(wrapper.object_id.id);
    }

    public Builder(CatalogItemCategory category) {
      wrapper = category.getBackingObject().newBuilder();
      // This expects the existing backing object to carry a menu_category. This builder keeps no
      // dirty flag.
      this.category = wrapper.menu_category.newBuilder();
    }

    /**
     * Sets the name of this category.
     *
     * @param name The name of this category
     */
    public Builder setName(String name) {
      category.name(name);
      return this;
    }

    /**
     * Sets the ordinal of this category.
     *
     * @param ordinal Sets the ordinal refering to this category's order.
     */
    public Builder setOrdinal(int ordinal) {
      category.ordinal(ordinal);
      return this;
    }

    /**
     * Sets the hex color value of this category.
     *
     * @param color The color value of this category.
     */
    public Builder setColor(String color) {
      category.color(color);
      return this;
    }

    /**
     * Sets the abbreviation of this category. Abbreviations should be reasonably short strings which
     * can be viewed when space is constrained.
     *
     * @param abbreviation A truncated string representing this category.
     */
    public Builder setAbbreviation(String abbreviation) {
      category.abbreviation(abbreviation);
      return this;
    }

    /**
     * Retrieves the name of this object.
     */
    public String getName() {
      return Wire.get(category.name, "");
    }

    /**
     * Retrieves the ordinal which refers to this category's order when ordering a collection of
     * categories.
     */
    public int getOrdinal() {
      // An unset ordinal reads as MenuCategory.DEFAULT_ORDINAL.
      return Wire.get(category.ordinal, MenuCategory.DEFAULT_ORDINAL);
    }

    /**
     * Gets the abbreviation of this category. Abbreviations should be reasonably short strings which
     * can be viewed when space is constrained.
     */
    public String getAbbreviation() {
      return Wire.get(category.abbreviation, "");
    }

    /**
     * Gets the hex color value of this category.
     */
    public String getColor() {
      return Wire.get(category.color, "");
    }

    /**
     * For testing only. This should not be called in any other situation.
     */
    public Builder setIdForTest(String id) {
      // object_id may be unset, so an empty ObjectId is the fallback. The category id is set
      // alongside so both match.
      ObjectId currentId = Wire.get(wrapper.object_id, new ObjectId.Builder().build());
      wrapper.object_id(currentId.newBuilder().id(id).build());
      category.id(id);
      return this;
    }

    /**
     * Builds a new item category using all of the fields from this builder.
     */
    public CatalogItemCategory build() {
      // The current category is attached to the wrapper on every build.
      wrapper.menu_category(category.build());
      return new CatalogItemCategory(wrapper.build());
    }
  }

  /*
   * Getters.
   */

  @Override
  public String getMerchantCatalogObjectToken() {
    return object().catalog_object_reference == null ? null
        : object().catalog_object_reference.catalog_object_token;
  }

  /**
   * Retrieves the name of this object.
   */
  public String getName() {
    return Wire.get(object().name, "");
  }

  /**
   * Retrieves the ordinal which refers to this category's order when ordering a collection of
   * categories.
   */
  public int getOrdinal() {
    return Wire.get(object().ordinal, MenuCategory.DEFAULT_ORDINAL);
  }

  /**
   * Gets the abbreviation of this category. Abbreviations should be reasonably short strings which
   * can be viewed when space is constrained.
   */
  public String getAbbreviation() {
    return Wire.get(object().abbreviation, "");
  }

  /**
   * Gets the hex color value of this category.
   */
  public String getColor() {
    return Wire.get(object().color, "");
  }

  /* SupportsSearch */

  @Override public String getSortText() {
    // Categories sort by name, and an unnamed category sorts as an empty string.
    return getName();
  }

  @Override public List<String> searchKeywords() {
    // Keywords come only from the name.
    return StringUtils.normalizedKeywordsForWordPrefixSearchWithSpecialCharactersIgnored(getName());
  }
}
