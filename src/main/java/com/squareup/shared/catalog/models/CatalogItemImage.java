package com.squareup.shared.catalog.models;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.api.items.ItemImage;

import shadow.com.squareup.api.sync.ObjectId;
import shadow.com.squareup.api.sync.ObjectWrapper;
import shadow.com.squareup.wire.Wire;

/**
 * Items images are a basic catalog type which represent a reference to an image which is to be used
 * alongside a representation of a {@link CatalogItem} in the catalog. Simply think of this object
 * as a catalog reference to an image {@link java.net.URL url} object.
 */
@ObjectiveCName("CTGCatalogItemImage")
public final class CatalogItemImage extends CatalogObject<ItemImage> {

  @Override
  public String getMerchantCatalogObjectToken() {
    // This returns null when there is no reference.
    return object().catalog_object_reference == null ? null
        : object().catalog_object_reference.catalog_object_token;
  }

  // region image store

  /**
   * Retrieve the URL for this image. This URL can be loaded using platform image loading libraries
   * for display.
   */
  public String getUrl() {
    // An unset URL reads as an empty string.
    return Wire.get(object().url, "");
  }

  // endregion image store


  // region mutability

  public Builder builder() {
    // The builder starts from this image's backing object.
    return new Builder(this);
  }

  /**
   * Mutable CatalogItemImage builder model to allow for builder patterns.
   */
  public static final class Builder {

    private final ObjectWrapper.Builder wrapper;
    private final ItemImage.Builder image;

    public Builder() {
      wrapper = CatalogObjectType.ITEM_IMAGE.createWrapper();
      image = new ItemImage.Builder().id(wrapper.object_id.id);
    }

    public Builder(CatalogItemImage image) {
      // The wrapper builder starts from the existing backing object, keeping its id.
      wrapper = image.getBackingObject().newBuilder();
      // Start from the existing image so its fields survive a rebuild.
      this.image = wrapper.item_image == null
          ? new ItemImage.Builder()
          : wrapper.item_image.newBuilder();
    }

    /**
     * Sets the URL for this CatalogItemImage. This URL can be loaded using platform image loading
     * libraries for display.
     *
     * @param url Full URL to a web based image file.
     */
    public Builder setUrl(String url) {
      image.url(url);
      return this;
    }

    /**
     * For testing only. This should not be called in any other situation.
     */
    public Builder setIdForTest(String id) {
      // object_id may be unset, so an empty ObjectId is the fallback. The image id is set
      // alongside so both match.
      ObjectId currentId = Wire.get(wrapper.object_id, new ObjectId.Builder().build());
      wrapper.object_id(currentId.newBuilder().id(id).build());
      image.id(id);
      return this;
    }

    public CatalogItemImage build() {
      // The current image is attached to the wrapper on every build.
      wrapper.item_image(image.build());
      return new CatalogItemImage(wrapper.build());
    }
  }

  // endregion mutability

  protected CatalogItemImage(ObjectWrapper object) {
    super(object);
  }
}
