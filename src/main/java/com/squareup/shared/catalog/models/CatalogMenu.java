package com.squareup.shared.catalog.models;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.api.items.Menu;
import com.squareup.api.items.Type;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import shadow.com.squareup.api.sync.ObjectId;
import shadow.com.squareup.api.sync.ObjectWrapper;

import static shadow.com.squareup.wire.Wire.get;

/**
 * A catalog object backed by a {@link Menu}, with an optional root menu group tag.
 */
@ObjectiveCName("CTGCatalogMenu")
public final class CatalogMenu extends CatalogObject<Menu> {

  protected CatalogMenu(ObjectWrapper backingObject) {
    super(backingObject);
  }

  /**
   * Returns the merchant catalog object token, or null if there is no catalog object reference.
   */
  @Override public String getMerchantCatalogObjectToken() {
    return object().catalog_object_reference == null
        ? null
        : object().catalog_object_reference.catalog_object_token;
  }

  public String getName() {
    return get(object().name, "");
  }

  /**
   * May be null when no root menu group is set.
   */
  public ObjectId getRootTag() {
    return object().root_tag;
  }

  @Override public Map<CatalogRelation, List<String>> getRelations() {
    Map<CatalogRelation, List<String>> relations = new LinkedHashMap<>();
    // A menu without a root tag reports no relations.
    if (getRootTag() != null) {
      relations.put(CatalogRelation.REF_MENU_MENU_GROUP,
          Collections.singletonList(getRootTag().id));
    }
    return relations;
  }

  /** Menus sort by name. */
  @Override public String getSortText() {
    return getName();
  }

  @Override public List<Type> getReferentTypes() {
    return Collections.singletonList(Type.TAG);
  }

  /** A builder for creating new menu instances */
  public static final class Builder {
    private final ObjectWrapper.Builder wrapper = CatalogObjectType.MENU.createWrapper();
    /**
     * The menu takes the wrapper's generated id so that both ids agree.
     */
    private final Menu.Builder menu = new Menu.Builder().id(wrapper.object_id.id);

    public Builder setName(String name) {
      this.menu.name(name);
      return this;
    }

    /**
     * Sets the root menu group tag of this menu.
     */
    public Builder setRootTag(ObjectId rootTag) {
      this.menu.root_tag(rootTag);
      return this;
    }

    /** Builds a fresh catalog menu instance */
    public CatalogMenu build() {
      // Repeated builds reuse the same wrapper and therefore the same id.
      this.wrapper.menu(this.menu.build());
      return new CatalogMenu(this.wrapper.build());
    }
  }
}
