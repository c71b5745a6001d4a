/*
 * Wraps a FavoritesListPosition proto, which points at one favorited catalog object and holds an
 * ordinal. It reports the relation to that object and its type, and gives
 * Queries.fixedLengthOrdinal of the ordinal as its sort text. Instances come from the Builder,
 * which either starts a new wrapper or edits a copy of an existing one.
 */
package com.squareup.shared.catalog.models;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.api.items.FavoritesListPosition;
import com.squareup.api.items.Type;
import com.squareup.shared.catalog.Queries;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import shadow.com.squareup.api.sync.ObjectId;
import shadow.com.squareup.api.sync.ObjectWrapper;
import shadow.com.squareup.wire.Wire;

/**
 * A POJO wrapper around the FavoritesListPosition protobuffers
 */
@ObjectiveCName("CTGCatalogFavoritesListPosition")
public final class CatalogFavoritesListPosition extends CatalogObject<FavoritesListPosition> {

  /**
   * The constructor is protected, so code outside the package and subclasses creates instances
   * through the Builder.
   */
  protected CatalogFavoritesListPosition(ObjectWrapper backingObject) {
    super(backingObject);
  }

  public ObjectId getFavoriteObject() {
    return object().favorite_object;
  }

  public int getOrdinal() {
    return Wire.get(object().ordinal, FavoritesListPosition.DEFAULT_ORDINAL);
  }

  /**
   * Returns one relation, from FAVORITES_LIST_POSITION to the favorited object's type, whose only
   * entry is that object's id; favorite_object must be set, because its type and id are read
   * directly here and in getReferentTypes.
   */
  @Override public Map<CatalogRelation, List<String>> getRelations() {
    Map<CatalogRelation, List<String>> relationships = new LinkedHashMap<>();

    CatalogRelation relationBetweenFavoriteAndListPosition =
        new CatalogRelation(
            Type.FAVORITES_LIST_POSITION, getFavoriteObject().type.type);
    relationships.put(relationBetweenFavoriteAndListPosition,
        Collections.singletonList(getFavoriteObject().id));

    return relationships;
  }

  /**
   * Returns the same target type that getRelations uses, so the referent types and the relations
   * agree.
   */
  @Override public List<Type> getReferentTypes() {
    return Collections.singletonList(getFavoriteObject().type.type);
  }

  @Override public String getSortText() {
    return Queries.fixedLengthOrdinal(getOrdinal());
  }

  public Builder newBuilder() {
    return new Builder(this);
  }

  public static final class Builder {
    private final ObjectWrapper.Builder wrapper;
    private final FavoritesListPosition.Builder position;

    /**
     * A fresh wrapper gets its own object id, which is copied into the position so that the two
     * match.
     */
    public Builder() {
      wrapper = CatalogObjectType.FAVORITES_LIST_POSITION.createWrapper();
      position = new FavoritesListPosition.Builder()
          .id(wrapper.object_id.id);
    }

    /**
     * Starts from the existing wrapper and position, so setting a new ordinal keeps the id and the
     * favorite object. Wire messages are immutable, so the source instance is left unchanged.
     */
    public Builder(CatalogFavoritesListPosition catalogListPosition) {
      wrapper = catalogListPosition.getBackingObject().newBuilder();
      position = wrapper.favorites_list_position.newBuilder();
    }

    public Builder setOrdinal(int ordinal) {
      position.ordinal(ordinal);
      return this;
    }

    public Builder setFavoriteObject(ObjectId objectId) {
      position.favorite_object(objectId);
      return this;
    }

    public CatalogFavoritesListPosition build() {
      // The position is written into the wrapper only here, so setters called after build affect
      // only the next build.
      wrapper.favorites_list_position(position.build());
      return new CatalogFavoritesListPosition(wrapper.build());
    }
  }
}
