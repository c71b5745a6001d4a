/*
 * Wraps a catalog object of type RESOURCE that has a name and a description, and supplies a
 * Builder to create or edit one. The getters return empty strings for unset fields. The Builder
 * holds separate builders for the outer object and the resource data. It joins them in build() and
 * passes the result through the constructor, which checks that resource data is present.
 */
package com.squareup.shared.catalog.connectv2.models;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogObject;
import com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogObjectType;
import com.squareup.protos.connect.v2.merchant_catalog.resources.Resource;
import com.squareup.shared.catalog.utils.PreconditionUtils;

import java.util.Collections;

import shadow.com.squareup.wire.Wire;

/**
 * Representation of Connect API object for {@code Resource}
 */
@ObjectiveCName("CTGCatalogResource")
public final class CatalogResource extends CatalogConnectV2Object {
  public CatalogResource(CatalogObject backingObject) {
    super(backingObject);
    PreconditionUtils.nonNull(backingObject.resource_data, "Resource data");
  }

  public String getResourceName() {
    return Wire.get(backingObject.resource_data.name, "");
  }

  public String getResourceDescription() {
   return Wire.get(backingObject.resource_data.description, "");
  }

  public Builder newBuilder() {
    return new Builder(this);
  }

  public static class Builder {
    private CatalogObject.Builder backingObject;
    private Resource.Builder resource;

    public Builder() {
      // No id is set here; setId supplies one.
      backingObject = new CatalogObject.Builder().type(CatalogObjectType.RESOURCE);
      resource = new Resource.Builder();
    }

    private Builder(CatalogResource catalogResource) {
      backingObject = catalogResource.backingObject.newBuilder();
      resource = catalogResource.backingObject.resource_data.newBuilder();
    }

    public Builder setId(String id) {
      backingObject.id(id);
      return this;
    }

    public Builder setLocation(String locationId) {
      // Replaces any existing location settings, leaving the object present only at locationId,
      // with no absent locations and the all-locations flag off.
      backingObject.present_at_all_locations(false);
      backingObject.present_at_location_ids(Collections.singletonList(locationId));
      backingObject.absent_at_location_ids(Collections.emptyList());
      return this;
    }

    public Builder setResourceName(String name) {
      resource.name(name);
      return this;
    }

    public Builder setResouceDescription(String description) {
      resource.description(description);
      return this;
    }

    public CatalogResource build() {
      // Resource data is attached here, so an object built this way passes the constructor's
      // check.
      return new CatalogResource(backingObject.resource_data(resource.build()).build());
    }
  }
}
