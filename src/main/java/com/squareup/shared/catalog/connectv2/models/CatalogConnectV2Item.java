/*
 * Gives a read view over a CatalogObject with item_data, exposing its name, its item option ids
 * and its variations as new wrapper objects; the constructor requires item_data. Builder edits
 * copies of the object and item builders. Options are deduplicated by value, using an entry that
 * holds only the option id. Variations are keyed by id: adding replaces an entry with the same id
 * or appends one, and removing drops the first match. build() wraps the result.
 */
package com.squareup.shared.catalog.connectv2.models;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogItem;
import com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogItemOptionForItem;
import com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogObject;
import com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogObjectType;
import com.squareup.shared.catalog.utils.PreconditionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import shadow.com.squareup.wire.Wire;

@ObjectiveCName("CTGCatalogConnectV2Item")
public class CatalogConnectV2Item extends CatalogConnectV2Object {

  public CatalogConnectV2Item(CatalogObject backingObject) {
    super(backingObject);
    PreconditionUtils.nonNull(backingObject.item_data, "Item data");
  }

  public String getName() {
    return Wire.get(this.backingObject.item_data.name, "");
  }

  public List<String> getAllItemOptionIds() {
    List<String> ids = new ArrayList<>();
    // Keeps the order of item_options, and any repeated ids appear repeated.
    for (CatalogItemOptionForItem item_option : this.backingObject.item_data.item_options) {
      ids.add(item_option.item_option_id);
    }
    return ids;
  }

  public List<CatalogConnectV2ItemVariation> getAllVariations() {
    List<CatalogConnectV2ItemVariation> variations = new ArrayList<>();
    for (CatalogObject variation : this.backingObject.item_data.variations) {
      variations.add(new CatalogConnectV2ItemVariation(variation));
    }
    return variations;
  }

  public static class Builder {
    private CatalogObject.Builder backingObject;
    private CatalogItem.Builder item;

    public Builder() {
      this.backingObject = new CatalogObject.Builder().type(CatalogObjectType.ITEM);
      this.item = new CatalogItem.Builder();
    }

    public Builder(CatalogConnectV2Item catalogItem) {
      this.backingObject = catalogItem.backingObject.newBuilder();
      this.item = catalogItem.backingObject.item_data.newBuilder();
    }

    public Builder setId(String id) {
      this.backingObject.id(id);
      return this;
    }

    public String getName() {
      return Wire.get(this.item.name, "");
    }

    public Builder setName(String name) {
      this.item.name(name);
      return this;
    }

    public Builder addOption(CatalogItemOption option) {
      final String id = option.getId();
      // Build a CatalogItemOptionForItem so the contains check on the repeated item_options
      // field can avoid adding duplicates.
      final CatalogItemOptionForItem itemOption =
          new CatalogItemOptionForItem.Builder().item_option_id(id).build();

      // The check uses message equality, so an existing entry matches only if its fields all equal
      // this id-only entry.
      if (!this.item.item_options.contains(itemOption)) {
        this.item.item_options.add(itemOption);
      }
      return this;
    }

    public Builder removeOption(CatalogItemOption option) {
      final String id = option.getId();
      final CatalogItemOptionForItem itemOption =
          new CatalogItemOptionForItem.Builder().item_option_id(id).build();

      // Removes the first equal entry; if there is none, nothing changes.
      this.item.item_options.remove(itemOption);
      return this;
    }

    public Builder addOrReplaceVariation(CatalogConnectV2ItemVariation itemVariation) {
      final CatalogObject newVariation = itemVariation.backingObject;
      // A linear scan by id: with variations [A, B], a new B replaces index 1 in place and keeps
      // the order, while a new C is appended at index 2.
      for (int i = 0; i < item.variations.size(); i++) {
        final String oldId = item.variations.get(i).id;
        // Stored variations need non-null ids; a new variation with a null id matches none and is
        // appended.
        if (oldId.equals(newVariation.id)) {
          // Replace the variation since the ids are the same.
          item.variations.set(i, newVariation);
          return this;
        }
      }
      // We didn't see the same id, so just add the new id into the list.
      item.variations.add(newVariation);
      return this;
    }

    public Builder removeVariationWithId(String id) {
      Iterator<CatalogObject> iterator = this.item.variations.iterator();
      while (iterator.hasNext()) {
        String currentId = iterator.next().id;
        // Stops at the first match, so later entries with the same id stay; an unknown id changes
        // nothing.
        if (currentId.equals(id)) {
          iterator.remove();
          break;
        }
      }
      return this;
    }

    public Builder removeAllOptions() {
      // Only the option references are cleared; the variations stay as they are.
      this.item.item_options.clear();
      return this;
    }

    public CatalogConnectV2Item build() {
      CatalogObject catalogObject = this.backingObject
          .item_data(this.item.build())
          .build();

      return new CatalogConnectV2Item(catalogObject);
    }
  }
}
