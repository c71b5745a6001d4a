/*
 * Wraps an ObjectWrapper that holds an ItemItemModifierListMembership, which links an item to a
 * modifier list, and reads its fields with the protobuf defaults applied through Wire.get. The
 * nested Builder fills the membership message and the wrapper separately and joins them only in
 * build(). The constructor scans the option overrides once and caches whether any of them is on by
 * default. isAdvancedModifierEnabled then combines that cached flag with the min/max selection and
 * hidden settings. getRelations and getReferentTypes report the item and modifier list that the
 * membership points at.
 */
package com.squareup.shared.catalog.models;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.api.items.ItemItemModifierListMembership;
import com.squareup.api.items.ItemItemModifierOptionOverrideMapFieldEntry;
import com.squareup.api.items.ItemModifierOptionOverride;
import com.squareup.api.items.Type;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import shadow.com.squareup.api.sync.ObjectWrapper;
import shadow.com.squareup.wire.Wire;

/**
 * Represents an itemModifierListMembership in a {@link shadow.com.squareup.api.sync.Catalog}.
 */
@ObjectiveCName("CTGCatalogItemItemModifierListMembership")
public final class CatalogItemItemModifierListMembership
    extends CatalogObject<ItemItemModifierListMembership>
{
  /**
   * Set once in the constructor. It is true only when at least one override entry has a non-null
   * value whose on_by_default resolves to true.
   */
  private final boolean hasOptionOverrideOnByDefault;

  /**
   * Provides convenience access to an {@link ItemItemModifierListMembership}'s
   * {@link ObjectId} fields with the protected node type pre-filled.
   */
  public static final class Builder {
    private final ObjectWrapper.Builder wrapper;
    private final ItemItemModifierListMembership.Builder membership;

    @ObjectiveCName("initWithItemID:modifierID:")
    public Builder(String itemId, String modifierId) {
      // Here the wrapper is made by createWrapper() with no argument, unlike the id-taking
      // constructor below. The item and list ids are wrapped with their own object types.
      this.wrapper = CatalogObjectType.ITEM_ITEM_MODIFIER_LIST_MEMBERSHIP.createWrapper();
      this.membership = new ItemItemModifierListMembership.Builder()
          .item(CatalogObjectType.ITEM.wrapId(itemId))
          .modifier_list(CatalogObjectType.ITEM_MODIFIER_LIST.wrapId(modifierId));
    }

    @ObjectiveCName("initWithItemItemModifierListMembershipID:")
    public Builder(String id) {
      // Only the wrapper receives the given id. Item and modifier list stay unset until
      // setItemId/setModifierId are called, and until then the getters on the built object return
      // "".
      this.wrapper = CatalogObjectType.ITEM_ITEM_MODIFIER_LIST_MEMBERSHIP.createWrapper(id);
      this.membership = new ItemItemModifierListMembership.Builder();
    }

    @ObjectiveCName("initWithItemItemModifierMembership:")
    public Builder(CatalogItemItemModifierListMembership membership) {
      // Starts from builders of the existing wrapper and message, so every field not changed
      // through the setters carries over into build().
      this.wrapper = membership.getBackingObject().newBuilder();
      this.membership = membership.object().newBuilder();
    }

    @ObjectiveCName("setEnabled:")
    public Builder setEnabled(boolean enabled) {
      membership.enabled(enabled);
      return this;
    }

    @ObjectiveCName("setItemID:")
    public Builder setItemId(String itemId) {
      membership.item(CatalogObjectType.ITEM.wrapId(itemId));
      return this;
    }

    @ObjectiveCName("setModifierID:")
    public Builder setModifierId(String modifierId) {
      membership.modifier_list(CatalogObjectType.ITEM_MODIFIER_LIST.wrapId(modifierId));
      return this;
    }

    public CatalogItemItemModifierListMembership build() {
      // The membership is stored into the wrapper only here, so setters called before build() all
      // appear in the result.
      wrapper.item_item_modifier_list_membership(membership.build());
      return new CatalogItemItemModifierListMembership(wrapper.build());
    }
  }

  @Override public Map<CatalogRelation, List<String>> getRelations() {
    // Both keys are always present. A missing reference maps to a singleton list holding "" rather
    // than being left out.
    Map<CatalogRelation, List<String>> relations = new HashMap<>();
    relations.put(CatalogRelation.REF_LIST_MEMBERSHIP_ITEM, Collections.singletonList(getItemId()));
    relations.put(CatalogRelation.REF_LIST_MEMBERSHIP_LIST,
        Collections.singletonList(getModifierListId()));
    return Collections.unmodifiableMap(relations);
  }

  @Override public List<Type> getReferentTypes() {
    // Fixed list in the order ITEM, ITEM_MODIFIER_LIST, whatever the membership contains.
    return Arrays.asList(Type.ITEM, Type.ITEM_MODIFIER_LIST);
  }

  public String getModifierListId() {
    ItemItemModifierListMembership membership = object();
    return membership.modifier_list != null && membership.modifier_list.id != null
        ? membership.modifier_list.id : "";
  }

  public String getItemId() {
    ItemItemModifierListMembership membership = object();
    return membership.item != null && membership.item.id != null
        ? membership.item.id : "";
  }

  public ItemModifierOverride getItemModifierOverride() {
    // The option list is empty when the proto field is unset, and the other three values fall back
    // to their proto defaults.
    return new ItemModifierOverride(getModifierOptionOverrides(), getMinSelectedModifiers(),
        getMaxSelectedModifiers(), shouldHideFromCustomer());
  }

  public boolean isEnabled() {
    return Wire.get(object().enabled, ItemItemModifierListMembership.DEFAULT_ENABLED);
  }

  /**
   * True if any of these holds: the cached on-by-default flag, a max or min that differs from its
   * default, or the hidden flag. For example, a membership with no overrides whose only change is
   * hidden_from_customer set to true counts as advanced. The enabled flag plays no part.
   */
  public boolean isAdvancedModifierEnabled() {
    // Note that changing the default settings does not enable Advanced Modifiers.
    return hasOptionOverrideOnByDefault
        || getMaxSelectedModifiers() != ItemItemModifierListMembership.DEFAULT_MAX_SELECTED_MODIFIERS
        || getMinSelectedModifiers() != ItemItemModifierListMembership.DEFAULT_MIN_SELECTED_MODIFIERS
        || shouldHideFromCustomer();
  }

  private List<ItemItemModifierOptionOverrideMapFieldEntry> getModifierOptionOverrides() {
    return Wire.get(object().item_modifier_option_overrides,
        Collections.<ItemItemModifierOptionOverrideMapFieldEntry>emptyList());
  }

  private int getMaxSelectedModifiers() {
    return Wire.get(object().max_selected_modifiers,
        ItemItemModifierListMembership.DEFAULT_MAX_SELECTED_MODIFIERS);
  }

  private int getMinSelectedModifiers() {
    return Wire.get(object().min_selected_modifiers,
        ItemItemModifierListMembership.DEFAULT_MIN_SELECTED_MODIFIERS);
  }

  private boolean shouldHideFromCustomer() {
    return Wire.get(object().hidden_from_customer,
        ItemItemModifierListMembership.DEFAULT_HIDDEN_FROM_CUSTOMER);
  }

  protected CatalogItemItemModifierListMembership(ObjectWrapper backingObject) {
    super(backingObject);
    // Stays false when there is no object extension, so the scan below is skipped entirely.
    boolean optionOverrideOnByDefault = false;

    // Caches whether any modifier option override is on by default.
    if (hasObjectExtension()) {
      for (ItemItemModifierOptionOverrideMapFieldEntry modifierOption : getModifierOptionOverrides()) {
        // Entries with a null value are skipped. A null on_by_default falls back to
        // DEFAULT_ON_BY_DEFAULT, and the loop stops at the first match.
        if (modifierOption.value != null && Wire.get(modifierOption.value.on_by_default,
            ItemModifierOptionOverride.DEFAULT_ON_BY_DEFAULT)) {
          optionOverrideOnByDefault = true;
          break;
        }
      }
    }

    hasOptionOverrideOnByDefault = optionOverrideOnByDefault;
  }
}
