package com.squareup.shared.catalog.models;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.api.items.FloorPlan;

import shadow.com.squareup.api.sync.ObjectWrapper;
import shadow.com.squareup.wire.Wire;

/**
 * A CatalogFloorPlan is an abstraction class to wrap a catalog object which represents a floor plan
 * object.
 * Regardless of how the underlying platform stores the floor plan, the methods on this class
 * will remain constant and serve as a general abstraction.
 */
@ObjectiveCName("CTGCatalogFloorPlan")
public class CatalogFloorPlan extends CatalogObject<FloorPlan> {

  /**
   * Builder for {@link CatalogFloorPlan}.
   */
  public static class Builder {

    private final ObjectWrapper.Builder wrapper;
    private final FloorPlan.Builder floorPlan;

    public Builder() {
      wrapper = CatalogObjectType.FLOOR_PLAN.createWrapper();
      // The plan starts with the id the wrapper was created with, so both ids agree until setId
      // changes them.
      floorPlan = new FloorPlan.Builder().id(wrapper.object_id.id);
    }

    public Builder setId(String id) {
      floorPlan.id(id);
      // Both ids must change together. The rest of the existing object_id is kept, and only its id
      // is replaced.
      wrapper.object_id(wrapper.object_id.newBuilder().id(id).build());
      return this;
    }

    public Builder setName(String name) {
      floorPlan.name(name);
      return this;
    }

    public Builder setWidth(int width) {
      floorPlan.width(width);
      return this;
    }

    public Builder setHeight(int height) {
      floorPlan.height(height);
      return this;
    }

    public Builder setOrdinal(int ordinal) {
      floorPlan.ordinal(ordinal);
      return this;
    }

    public CatalogFloorPlan build() {
      // The current plan is attached to the wrapper on every build, so later setter calls show up
      // in the next build.
      wrapper.floor_plan(floorPlan.build());
      return new CatalogFloorPlan(wrapper.build());
    }
  }

  protected CatalogFloorPlan(ObjectWrapper backingObject) {
    super(backingObject);
  }

  /**
   * Returns the floor plan's name
   */
  public String getName() {
    // An unset name reads as an empty string rather than null.
    return Wire.get(object().name, "");
  }

  /**
   * Returns the floor plan's height
   */
  public int getHeight() {
    return Wire.get(object().height, FloorPlan.DEFAULT_HEIGHT);
  }

  /**
   * Returns the floor plan's width
   */
  public int getWidth() {
    return Wire.get(object().width, FloorPlan.DEFAULT_WIDTH);
  }

  /**
   * Returns the floor plan's ordinal
   */
  public int getOrdinal() {
    return Wire.get(object().ordinal, FloorPlan.DEFAULT_ORDINAL);
  }
}
