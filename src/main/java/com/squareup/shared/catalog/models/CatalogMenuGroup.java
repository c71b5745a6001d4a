/*
 * Represents a menu group as a catalog object whose payload is a Tag, returning its name, tag type
 * and color with defaults when unset. The Builder starts from a fresh MENU_GROUP wrapper whose id
 * seeds the tag's id, and build() stores the tag in the wrapper before wrapping it.
 */
package com.squareup.shared.catalog.models;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.api.items.Tag;

import java.util.List;

import shadow.com.squareup.api.sync.ObjectId;
import shadow.com.squareup.api.sync.ObjectWrapper;

import static shadow.com.squareup.wire.Wire.get;

/**
 * A menu group, backed by a {@link Tag}.
 */
@ObjectiveCName("CTGCatalogMenuGroup")
public final class CatalogMenuGroup extends CatalogObject<Tag> {
  protected CatalogMenuGroup(ObjectWrapper backingObject) {
    super(backingObject);
  }

  public String getName() {
    return get(object().name, "");
  }

  public Tag.Type getTagType() {
    return get(object().type, Tag.DEFAULT_TYPE);
  }

  public List<ObjectId> getTagMemberships() {
    // Returned directly from the proto, with no empty-list fallback.
    return object().tag_membership;
  }

  public String getColor() {
    return get(object().color, "");
  }

  public static final class Builder {
    private final ObjectWrapper.Builder wrapper = CatalogObjectType.MENU_GROUP.createWrapper();
    private final Tag.Builder tag = new Tag.Builder().id(wrapper.object_id.id);

    public Builder setId(String id) {
      // Changes only the tag's id; the wrapper's object id keeps the value it was created with.
      this.tag.id(id);
      return this;
    }

    public Builder setName(String name) {
      this.tag.name(name);
      return this;
    }

    public Builder setTagType(Tag.Type type) {
      this.tag.type(type);
      return this;
    }

    public Builder setTagMemberships(List<ObjectId> tagMemberships) {
      this.tag.tag_membership(tagMemberships);
      return this;
    }

    public Builder setColor(String color) {
      this.tag.color(color);
      return this;
    }

    public CatalogMenuGroup build() {
      this.wrapper.tag(tag.build());
      return new CatalogMenuGroup(this.wrapper.build());
    }
  }
}
