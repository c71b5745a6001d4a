package com.squareup.shared.catalog.models;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.api.items.MenuGroupMembership;
import com.squareup.api.items.Type;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import shadow.com.squareup.api.sync.ObjectWrapper;

/**
 * Represents a menu group membership. The member is either an item or a menu group tag.
 */
@ObjectiveCName("CTGCatalogMenuGroupMembership")
public final class CatalogMenuGroupMembership extends CatalogObject<MenuGroupMembership> {

  protected CatalogMenuGroupMembership(ObjectWrapper backingObject) {
    super(backingObject);
  }

  public String getParentMenuGroupId() {
    MenuGroupMembership membership = object();
    return membership.parent_menu_group != null && membership.parent_menu_group.id != null
        ? membership.parent_menu_group.id
        : "";
  }

  /** Returns the id of the member item or menu group. */
  public String getMemberId() {
    MenuGroupMembership membership = object();
    return membership.member != null && membership.member.id != null
        ? membership.member.id
        : "";
  }

  /** Returns the type of the menu group membership member reference. */
  public Type getMemberType() {
    // Requires the member and its type to be set, because nothing here checks for null, unlike
    // getMemberId.
    return object().member.type.type;
  }

  /** Returns the {@link CatalogObjectType} of the menu group membership member reference. */
  public CatalogObjectType getMemberCatalogObjectType() {
    return CatalogObjectType.Adapter.typeFromProtoType(getMemberType());
  }

  @Override public Map<CatalogRelation, List<String>> getRelations() {
    Map<CatalogRelation, List<String>> relations = new LinkedHashMap<>();
    Type memberType = getMemberType();
    // For a TAG member, the parent and member ids share one relation, with the parent first. For
    // an ITEM member, the parent goes under the tag relation and the item goes under its own
    // relation. Any other type throws.
    if (memberType == Type.TAG) {
      relations.put(CatalogRelation.REF_MENU_GROUP_MEMBERSHIP_TAG,
          Arrays.asList(getParentMenuGroupId(), getMemberId()));
    } else if (memberType == Type.ITEM) {
      relations.put(CatalogRelation.REF_MENU_GROUP_MEMBERSHIP_TAG,
          Collections.singletonList(getParentMenuGroupId()));
      relations.put(CatalogRelation.REF_MENU_GROUP_MEMBERSHIP_ITEM,
          Collections.singletonList(getMemberId()));
    } else {
      throw new AssertionError("Invalid MenuGroupMembership member type");
    }
    // Callers get a read-only view and cannot add relations.
    return Collections.unmodifiableMap(relations);
  }

  /**
   * Returns Catalog object Type such as TAG or ITEM.
   */
  @Override public List<Type> getReferentTypes() {
    // The parent is always a TAG. For example, an ITEM member yields [TAG, ITEM], and a TAG member
    // yields only [TAG].
    Type memberType = getMemberType();
    return memberType == Type.TAG
        ? Collections.singletonList(Type.TAG)
        : Arrays.asList(Type.TAG, memberType);
  }

  /** A builder for creating new menuGroupMembership instances */
  public static final class Builder {

    private final ObjectWrapper.Builder wrapper =
        CatalogObjectType.MENU_GROUP_MEMBERSHIP.createWrapper();
    /**
     * The membership takes the wrapper's generated id so that both ids agree.
     */
    private final MenuGroupMembership.Builder menuGroupMembership = new MenuGroupMembership.Builder()
        .id(wrapper.object_id.id);

    /**
     * The id of the tag that contains this menuGroup membership
     */
    public Builder setParentMenuGroupId(String parentMenuGroupId) {
      this.menuGroupMembership.parent_menu_group(
          CatalogObjectType.MENU_GROUP.wrapId(parentMenuGroupId));
      return this;
    }

    /**
     * Sets the item id for this membership
     */
    public Builder setItemMemberId(String memberId) {
      // The item and menu group member setters overwrite each other, so the last call decides the
      // member type.
      this.menuGroupMembership.member(CatalogObjectType.ITEM.wrapId(memberId));
      return this;
    }

    /**
     * Sets the menu group id for this membership
     */
    public Builder setMenuGroupMemberId(String memberId) {
      this.menuGroupMembership.member(CatalogObjectType.MENU_GROUP.wrapId(memberId));
      return this;
    }

    /** Builds a fresh catalog menuGroupMembership instance */
    public CatalogMenuGroupMembership build() {
      this.wrapper.menu_group_membership(this.menuGroupMembership.build());
      return new CatalogMenuGroupMembership(this.wrapper.build());
    }
  }
}
