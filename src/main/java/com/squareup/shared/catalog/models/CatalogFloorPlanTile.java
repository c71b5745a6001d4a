/*
 * Wraps a catalog wire object for one floor plan tile, which places a referenced catalog object on
 * a floor plan with a size, position, rotation, shape, stacking order and color. The nested
 * Builder fills a FloorPlanTile builder alongside an ObjectWrapper builder and joins them in
 * build(). The getters read the built message and fall back to the FloorPlanTile defaults for
 * unset numeric fields. getRelations and getReferentTypes report two links: one to the owning
 * floor plan and one to the placed object, whose kind comes from that object's reference.
 */
package com.squareup.shared.catalog.models;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.api.items.FloorPlanTile;
import com.squareup.api.items.Point;
import com.squareup.api.items.Type;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import shadow.com.squareup.api.sync.ObjectId;
import shadow.com.squareup.api.sync.ObjectWrapper;
import shadow.com.squareup.wire.Wire;

/**
 * A CatalogFloorPlanTile is an abstraction class to wrap a catalog object which represents a floor
 * plan tile object.
 * Regardless of how the underlying platform stores the floor plan tile, the methods on this
 * class will remain constant and serve as a general abstraction.
 */
@ObjectiveCName("CTGCatalogFloorPlanTile")
public class CatalogFloorPlanTile extends CatalogObject<FloorPlanTile> {

  /**
   * Builder for {@link CatalogFloorPlanTile}.
   */
  public static class Builder {

    private final ObjectWrapper.Builder wrapper;
    private final FloorPlanTile.Builder floorPlanTile;

    /**
     * The tile starts with the same id as the wrapper's object_id, so both refer to one object
     * until setId changes them together.
     */
    public Builder() {
      wrapper = CatalogObjectType.FLOOR_PLAN_TILE.createWrapper();
      floorPlanTile = new FloorPlanTile.Builder().id(wrapper.object_id.id);
    }

    /**
     * Writes the id to both the tile and the wrapper's object_id; setting only one would let the
     * two ids drift apart.
     */
    public Builder setId(String id) {
      floorPlanTile.id(id);
      wrapper.object_id(wrapper.object_id.newBuilder().id(id).build());
      return this;
    }

    /**
     * The type inside this reference is what getObjectType and the relation keys later read, so it
     * should carry its type as well as its id.
     */
    public Builder setObject(ObjectId object) {
      floorPlanTile.object(object);
      return this;
    }

    /**
     * Builds a reference from the bare id alone, with no type set on it.
     */
    public Builder setFloorPlan(String id) {
      floorPlanTile.floor_plan(new ObjectId.Builder().id(id).build());
      return this;
    }

    public Builder setWidth(int width) {
      floorPlanTile.width(width);
      return this;
    }

    public Builder setHeight(int height) {
      floorPlanTile.height(height);
      return this;
    }

    public Builder setRotationAngle(int rotationAngle) {
      floorPlanTile.rotation_angle(rotationAngle);
      return this;
    }

    public Builder setShape(FloorPlanTile.Shape shape) {
      floorPlanTile.shape(shape);
      return this;
    }

    public Builder setZOrder(int zOrder) {
      floorPlanTile.z_order(zOrder);
      return this;
    }

    public Builder setColor(String color) {
      floorPlanTile.color(color);
      return this;
    }

    public Builder setPosition(Point position) {
      floorPlanTile.position(position);
      return this;
    }

    /**
     * Attaches the current tile fields to the wrapper and builds both, so calling it again after
     * further setters yields a new object with the later values.
     */
    public CatalogFloorPlanTile build() {
      wrapper.floor_plan_tile(floorPlanTile.build());
      return new CatalogFloorPlanTile(wrapper.build());
    }
  }

  protected CatalogFloorPlanTile(ObjectWrapper backingObject) {
    super(backingObject);
  }

  public ObjectId getFloorPlan() {
    return object().floor_plan;
  }

  public ObjectId getObject() {
    return object().object;
  }

  /**
   * Reads the type through the object reference, so it expects both the reference and its type to
   * be set.
   */
  public Type getObjectType() {
    return object().object.type.type;
  }

  public int getHeight() {
    return Wire.get(object().height, FloorPlanTile.DEFAULT_HEIGHT);
  }

  public int getWidth() {
    return Wire.get(object().width, FloorPlanTile.DEFAULT_WIDTH);
  }

  public Point getPosition() {
    return object().position;
  }

  public int getRotationAngle() {
    return Wire.get(object().rotation_angle, FloorPlanTile.DEFAULT_ROTATION_ANGLE);
  }

  public FloorPlanTile.Shape getShape() {
    return Wire.get(object().shape, FloorPlanTile.Shape.RECTANGULAR);
  }

  public int getZOrder() {
    return Wire.get(object().z_order, FloorPlanTile.DEFAULT_Z_ORDER);
  }

  public String getColor() {
    return object().color;
  }

  /**
   * The first key is built from the placed object's type, so a tile holding an item gets a
   * different relation than one holding another kind. LinkedHashMap keeps that entry before the
   * floor plan entry, and the result cannot be modified.
   */
  @Override public Map<CatalogRelation, List<String>> getRelations() {
    Map<CatalogRelation, List<String>> relations = new LinkedHashMap<>();
    relations.put(new CatalogRelation(
            Type.FLOOR_PLAN_TILE, getObjectType()), Collections.singletonList(getObject().id));
    relations.put(CatalogRelation.REF_FLOOR_PLAN_TILE_FLOOR_PLAN,
            Collections.singletonList(getFloorPlan().id));
    return Collections.unmodifiableMap(relations);
  }

  /**
   * Lists the floor plan type first, then the same type used for the first relation key.
   */
  @Override public List<Type> getReferentTypes() {
    return Arrays.asList(Type.FLOOR_PLAN, getObjectType());
  }
}
