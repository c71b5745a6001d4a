/*
 * Wraps a Configuration proto that stores a tile page layout, builds one from an id and a flag
 * choosing text tiles or image tiles, and parses one from bytes through the catalog type adapter.
 */
package com.squareup.shared.catalog.models;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.api.items.Configuration;
import com.squareup.api.items.PageLayout;

import shadow.com.squareup.api.sync.ObjectWrapper;
import shadow.com.squareup.wire.Wire;

@ObjectiveCName("CTGCatalogConfiguration")
public final class CatalogConfiguration extends CatalogObject<Configuration> {
  public CatalogConfiguration(ObjectWrapper backingObject) {
    super(backingObject);
  }

  public static CatalogConfiguration from(
      CatalogConfiguration catalogConfiguration, boolean showTextTiles) {
    // Only the id is carried over; the old layout is replaced by the one the flag picks.
    return from(catalogConfiguration.getId(), showTextTiles);
  }

  public static CatalogConfiguration from(String id, boolean showTextTiles) {
    // The wrapper's object id is wrapped with the TILE_APPEARANCE type, while the inner
    // Configuration keeps the plain id.
    ObjectWrapper wrapper = new ObjectWrapper.Builder()
        .object_id(CatalogObjectType.TILE_APPEARANCE.wrapId(id))
        .configuration(new Configuration.Builder()
            .page_layout(showTextTiles
                ? PageLayout.TEXT_TILES_3X9
                : PageLayout.IMAGE_TILES_5X5)
            .id(id)
            .build())
        .build();
    return new CatalogConfiguration(wrapper);
  }

  public static CatalogConfiguration fromByteArray(byte[] bytes) {
    // The cast throws ClassCastException if the bytes decode to a different catalog type.
    return (CatalogConfiguration) CatalogObjectType.Adapter.objectFromByteArray(bytes);
  }

  public PageLayout getPageLayout() {
    // An unset layout reads as IMAGE_TILES_5X5, the same layout as from(id, false).
    return Wire.get(object().page_layout, PageLayout.IMAGE_TILES_5X5);
  }

  /**
   * Equality and hashCode look only at the layout, so two configurations with different ids but
   * the same layout are equal.
   */
  @Override public boolean equals(Object o) {
    if (!(o instanceof CatalogConfiguration)) {
      return false;
    }
    return ((CatalogConfiguration) o).getPageLayout().equals(getPageLayout());
  }

  @Override public int hashCode() {
    return getPageLayout().hashCode();
  }
}
