/*
 * Wraps a DiningOption proto and exposes its name, ordinal and merchant token with defaults for
 * unset fields, and equality is based on id, name and ordinal.
 */
package com.squareup.shared.catalog.models;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.api.items.DiningOption;
import com.squareup.shared.catalog.utils.ObjectUtils;

import shadow.com.squareup.api.sync.ObjectWrapper;
import shadow.com.squareup.wire.Wire;

@ObjectiveCName("CTGCatalogDiningOption") public final class CatalogDiningOption
    extends CatalogObject<DiningOption> {
  public CatalogDiningOption(ObjectWrapper backingObject) {
    super(backingObject);
  }

  public static CatalogDiningOption createForTest(String id, String name,
      int ordinal) {
    // The inner proto id is copied from the wrapper's object id so that the two match.
    ObjectWrapper.Builder wrapper = CatalogObjectType.DINING_OPTION.createWrapper(id);
    DiningOption diningOption = new DiningOption.Builder()
        .name(name)
        .id(wrapper.object_id.id)
        .ordinal(ordinal)
        .build();
    wrapper.dining_option(diningOption);
    return new CatalogDiningOption(wrapper.build());
  }


  @Override public String getMerchantCatalogObjectToken() {
    // Returns null when the option carries no catalog object reference.
    return object().catalog_object_reference == null
        ? null
        : object().catalog_object_reference.catalog_object_token;
  }

  public String getName() {
    // An unset name reads as an empty string, so equals can call equals on it without a null
    // check.
    return Wire.get(object().name, "");
  }

  public int getOrdinal() {
    return Wire.get(object().ordinal, DiningOption.DEFAULT_ORDINAL);
  }

  @Override public boolean equals(Object o) {
    if (!(o instanceof CatalogDiningOption)) {
      return false;
    }
    CatalogDiningOption other = (CatalogDiningOption) o;
    // The merchant token is left out of equality and hashCode.
    return getId().equals(other.getId())
        && getName().equals(other.getName())
        && getOrdinal() == other.getOrdinal();
  }

  @Override public int hashCode() {
    return ObjectUtils.hashCode(getId(), getName(), getOrdinal());
  }
}
