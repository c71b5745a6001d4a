/*
 * Wraps an ItemModifierList and exposes its name, ordinal and selection type with defaults
 * applied. It provides search keywords from the name and sort text from the ordinal. The static
 * factories and the Builder build the wrapper first and copy its object id into the message id, so
 * the two ids agree. updateOrSame builds a fresh instance only when the name or ordinal actually
 * changes.
 */
package com.squareup.shared.catalog.models;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.api.items.ItemModifierList;
import com.squareup.shared.catalog.Queries;
import com.squareup.shared.catalog.utils.StringUtils;

import java.util.List;

import shadow.com.squareup.api.sync.ObjectWrapper;
import shadow.com.squareup.wire.Wire;

@ObjectiveCName("CTGCatalogItemModifierList")
public class CatalogItemModifierList extends CatalogObject<ItemModifierList> implements SupportsSearch{

  /**
   * Static so it can test a raw proto value. A null selection type falls back to
   * DEFAULT_SELECTION_TYPE before it is compared with MULTIPLE.
   */
  public static boolean isMultipleSelection(ItemModifierList.SelectionType selectionType) {
    return Wire.get(selectionType, ItemModifierList.DEFAULT_SELECTION_TYPE)
        == ItemModifierList.SelectionType.MULTIPLE;
  }

  public static String name(String name) {
    // A null name becomes "".
    return Wire.get(name, "");
  }

  /**
   * Selection type is left unset, so isMultipleSelection on the result follows
   * DEFAULT_SELECTION_TYPE.
   */
  public static CatalogItemModifierList create(int ordinal, String name, String id) {
    ObjectWrapper.Builder wrapper = CatalogObjectType.ITEM_MODIFIER_LIST
        .createWrapper(id);
    return new CatalogItemModifierList(wrapper
        .item_modifier_list(new ItemModifierList.Builder()
            .ordinal(ordinal)
            .name(name)
            .id(wrapper.object_id.id)
            .build())
        .build());
  }

  public static CatalogItemModifierList createForTesting(String id, String name,
      boolean multipleSelection) {
    ObjectWrapper.Builder wrapper = CatalogObjectType.ITEM_MODIFIER_LIST
        .createWrapper(id);
    return new CatalogItemModifierList(wrapper
        .item_modifier_list(new ItemModifierList.Builder()
            .name(name)
            .id(wrapper.object_id.id)
            .selection_type(multipleSelection
                ? ItemModifierList.SelectionType.MULTIPLE : ItemModifierList.SelectionType.SINGLE)
            .build())
        .build());
  }

  public static CatalogItemModifierList create(String name) {
    ObjectWrapper.Builder wrapper = CatalogObjectType.ITEM_MODIFIER_LIST.createWrapper();
    // No id is passed in, so the message id is read back from the wrapper's object id. The ordinal
    // is left unset, so getOrdinal returns DEFAULT_ORDINAL.
    return new CatalogItemModifierList(wrapper
        .item_modifier_list(new ItemModifierList.Builder()
            .name(name)
            .id(wrapper.object_id.id)
            .build())
        .build());
  }

  public CatalogItemModifierList(ObjectWrapper backingObject) {
    super(backingObject);
  }

  public CatalogItemModifierList updateOrSame(String name, int ordinal) {
    // Compares against the defaulted getters, and a null name argument throws
    // NullPointerException. For example, calling it with the current name and ordinal returns this
    // same instance. Any difference yields a new wrapper whose other fields are copied from this
    // one.
    boolean needsUpdate = !(name.equals(getName()) && ordinal == getOrdinal());
    if (needsUpdate) {
      return new CatalogItemModifierList(
          getBackingObject().newBuilder().item_modifier_list(
              object().newBuilder().name(name).ordinal(ordinal).build()).build());
    } else {
      return this;
    }
  }

  @Override public String getSortText() {
    // Sort text derives only from the ordinal; the name has no effect on it.
    return Queries.fixedLengthOrdinal(getOrdinal());
  }

  @Override public String getMerchantCatalogObjectToken() {
    // Null when the object carries no catalog_object_reference.
    return object().catalog_object_reference == null ? null
        : object().catalog_object_reference.catalog_object_token;
  }

  public String getName() {
    return name(object().name);
  }

  public int getOrdinal() {
    return Wire.get(object().ordinal, ItemModifierList.DEFAULT_ORDINAL);
  }

  public boolean isMultipleSelection() {
    return isMultipleSelection(object().selection_type);
  }

  @Override public String toString() {
    return getClass().getSimpleName() + "{"
        + "id=" + getId() + ", "
        + "name=" + getName()
        + "}";
  }

  @Override public List<String> searchKeywords() {
    // Uses the defaulted name, so a missing name gives the keywords of "".
    return StringUtils.normalizedKeywordsForWordPrefixSearchWithSpecialCharactersIgnored(getName());
  }

  public static final class Builder {
    private final ObjectWrapper.Builder wrapper;
    private final ItemModifierList.Builder itemModifierList;

    public Builder() {
      wrapper = CatalogObjectType.ITEM_MODIFIER_LIST.createWrapper();
      // Copies the wrapper's object id into the message so both carry the same id.
      itemModifierList = new ItemModifierList.Builder().id(wrapper.object_id.id);
    }

    public Builder(String id) {
      wrapper = CatalogObjectType.ITEM_MODIFIER_LIST.createWrapper(id);
      itemModifierList = new ItemModifierList.Builder().id(wrapper.object_id.id);
    }

    public Builder setId(String id) {
      itemModifierList.id(id);
      // Rebuilds object_id from its current value, so only the id changes and the other ObjectId
      // fields are kept. Both ids stay aligned.
      wrapper.object_id(wrapper.object_id.newBuilder().id(id).build());
      return this;
    }

    public Builder setName(String name) {
      itemModifierList.name(name);
      return this;
    }

    public Builder setOrdinal(int ordinal) {
      itemModifierList.ordinal(ordinal);
      return this;
    }

    public Builder setIsConversational(boolean isConversational) {
      itemModifierList.is_conversational(isConversational);
      return this;
    }

    public Builder selectionType(ItemModifierList.SelectionType selectionType) {
      itemModifierList.selection_type(selectionType);
      return this;
    }

    public CatalogItemModifierList build() {
      // Each call wraps the builder's current state. Later setters followed by another build()
      // produce a separate object.
      return new CatalogItemModifierList(
          wrapper.item_modifier_list(itemModifierList.build()).build());
    }
  }
}
