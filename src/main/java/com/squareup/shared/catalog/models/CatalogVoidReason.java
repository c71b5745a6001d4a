package com.squareup.shared.catalog.models;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.api.items.VoidReason;

import shadow.com.squareup.api.sync.ObjectWrapper;
import shadow.com.squareup.wire.Wire;

/**
 * A VoidReason object represents a reason for voiding a BillPaymentLineItem
 * and/or performing a holds bill boost.
 */
@ObjectiveCName("CTGCatalogVoidReason")
public final class CatalogVoidReason extends CatalogObject<VoidReason> {
  /** For testing purposes only. */
  public static CatalogVoidReason createForTest(String id, String name, int ordinal) {
    // The wrapper receives the given id, and the reason's id is read back from it so both match.
    ObjectWrapper.Builder wrapper = CatalogObjectType.VOID_REASON.createWrapper(id);
    wrapper.void_reason(new VoidReason.Builder()
        .id(wrapper.object_id.id)
        .name(name)
        .ordinal(ordinal)
        .build());
    return new CatalogVoidReason(wrapper.build());
  }

  public CatalogVoidReason(ObjectWrapper backingObject) {
    super(backingObject);
  }

  /**
   * The human-facing name of the void reason.
   */
  public String getName() {
    // An unset name reads as an empty string.
    return Wire.get(object().name, "");
  }

  /**
   * The ordinal influences the display order in user-facing contexts.
   */
  public int getOrdinal() {
    // An unset ordinal falls back to VoidReason.DEFAULT_ORDINAL, so callers never see null.
    return Wire.get(object().ordinal, VoidReason.DEFAULT_ORDINAL);
  }
}
