package com.squareup.shared.catalog.connectv2.models;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogObject;
import com.squareup.shared.catalog.utils.PreconditionUtils;

import java.util.List;

import shadow.com.squareup.wire.Wire;

/**
 * The base super class of all catalog object models.
 *
 * Public methods that are common across all catalog objects should go in this base class.
 */
@ObjectiveCName("CTGCatalogConnectV2Object")
public abstract class CatalogConnectV2Object extends ModelObject<CatalogConnectV2ObjectType> {
  /**
   * Subclasses read their type-specific data from this proto; equals compares it whole.
   */
  protected final CatalogObject backingObject;

  protected CatalogConnectV2Object(CatalogObject backingObject) {
    // The key pairs the registry's model type for the proto type value with the proto id.
    super(new ModelObjectKey<>(
        CatalogModelObjectRegistry.INSTANCE.typeFromRaw(backingObject.type.getValue()),
        backingObject.id
    ));
    this.backingObject = PreconditionUtils.nonNull(backingObject, "backing object");
  }

  public String getId() {
    return getKey().getId();
  }

  public CatalogObject getBackingObject() {
    return backingObject;
  }

  public long getVersion() {
    return Wire.get(backingObject.version, CatalogObject.DEFAULT_VERSION);
  }

  @Override public byte[] toByteArray() {
    return backingObject.encode();
  }

  @Override public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;

    CatalogConnectV2Object that = (CatalogConnectV2Object) obj;
    // Equality compares the whole backing proto, so two objects with the same id but a different
    // version or field are not equal.
    return this.getBackingObject().equals(that.getBackingObject());
  }

  /**
   * Determines if the object is present at this location or not.
   * <p/>
   * If the object is present at all locations, it is available unless the location appears in
   * {@link #locationsAbsentAt()}. Otherwise it is available only if the location appears in
   * {@link #locationsAvailableAt()}.
   */
  public boolean isAvailableAtLocation(String locationId) {
    // Example: present at all with absent [B] gives true for A and false for B; otherwise present
    // [A] gives true only for A.
    if (presentAtAllLocations()) {
      return !locationsAbsentAt().contains(locationId);
    }
    return locationsAvailableAt().contains(locationId);
  }

  /**
   * See {@link #isAvailableAtLocation(String)} for more about the usecase of the non default value
   * of this field.
   *
   * @return Whether this is object present at all locations.
   */
  public boolean presentAtAllLocations() {
    // An unset field reads as the proto default.
    return Wire.get(
        backingObject.present_at_all_locations,
        CatalogObject.DEFAULT_PRESENT_AT_ALL_LOCATIONS);
  }

  /**
   * Locations where this object should be shown. See {@link #isAvailableAtLocation(String)} for
   * more details.
   */
  public List<String> locationsAvailableAt() {
    return backingObject.present_at_location_ids;
  }

  /**
   * Locations where this object should be explicitly hidden. See
   * {@link #isAvailableAtLocation(String)} for more details.
   */
  public List<String> locationsAbsentAt() {
    return backingObject.absent_at_location_ids;
  }
}
