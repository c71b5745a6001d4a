/*
 * Wraps an ItemPageMembership, which places a tile on a page grid. The tile's referent type is
 * read from the item reference, so the tile relation is built per type by buildTileRelation.
 * Position is a single linear index that getRowIndex/getColumnIndex split for a given column
 * count, and coordinatesToPosition reverses that split. The Builder always makes a new wrapper and
 * takes the page and item ids in its constructor.
 */
package com.squareup.shared.catalog.models;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.api.items.ItemPageMembership;
import com.squareup.api.items.Type;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import shadow.com.squareup.api.sync.ObjectWrapper;
import shadow.com.squareup.wire.Wire;

/**
 * Represents an ItemPageMembership in an Catalog.
 */
@ObjectiveCName("CTGCatalogItemPageMembership")
public final class CatalogItemPageMembership extends CatalogObject<ItemPageMembership> {

  public static CatalogRelation buildTileRelation(Type referentType) {
    // Keyed on the membership type together with the referent type, so tiles of different referent
    // types get different relations.
    return CatalogRelation.catalogRelation(Type.ITEM_PAGE_MEMBERSHIP, referentType);
  }

  /**
   * Provides convenience access to an {@link ItemPageMembership}'s
   * {@link ObjectId} fields with the protected node type pre-filled.
   */
  public static final class Builder {
    /**
     * Field initializers run before the constructor body, so the wrapper exists when its id is
     * copied into the message on the next field.
     */
    private final ObjectWrapper.Builder wrapper =
        CatalogObjectType.ITEM_PAGE_MEMBERSHIP.createWrapper();
    private final ItemPageMembership.Builder itemPageMembership =
        new ItemPageMembership.Builder().id(wrapper.object_id.id);

    /**
     * Both ids are wrapped with fixed PAGE and ITEM types, so tiles built here always reference
     * ITEM objects.
     */
    public Builder(String pageId, String itemId) {
      setPageId(pageId);
      setItemId(itemId);
    }

    public Builder setRow(int row) {
      itemPageMembership.row(row);
      return this;
    }

    public Builder setColumn(int column) {
      itemPageMembership.column(column);
      return this;
    }

    public Builder setPosition(int position) {
      itemPageMembership.position(position);
      return this;
    }

    public Builder setWidth(int width) {
      itemPageMembership.width(width);
      return this;
    }

    public Builder setHeight(int height) {
      itemPageMembership.height(height);
      return this;
    }

    public CatalogItemPageMembership build() {
      wrapper.item_page_membership(itemPageMembership.build());
      return new CatalogItemPageMembership(wrapper.build());
    }

    private Builder setPageId(String pageId) {
      itemPageMembership.page(CatalogObjectType.PAGE.wrapId(pageId));
      return this;
    }

    private Builder setItemId(String itemId) {
      itemPageMembership.item(CatalogObjectType.ITEM.wrapId(itemId));
      return this;
    }
  }

  public CatalogItemPageMembership(ObjectWrapper backingObject) {
    super(backingObject);
  }

  public Integer getRow() {
    // Returns the raw Integer, which is null when unset. Row and column are not defaulted like the
    // other getters.
    return object().row;
  }

  public Integer getColumn() {
    return object().column;
  }

  public int getColumnIndex(int columnCount) {
    // For example, position 7 with columnCount 3 gives column 1 and row 2. A columnCount of 0
    // throws ArithmeticException.
    return getPosition() % columnCount;
  }

  public int getRowIndex(int columnCount) {
    return getPosition() / columnCount;
  }

  public int getPosition() {
    return Wire.get(object().position, ItemPageMembership.DEFAULT_POSITION);
  }

  public int getHeight() {
    return Wire.get(object().height, ItemPageMembership.DEFAULT_HEIGHT);
  }

  public int getWidth() {
    return Wire.get(object().width, ItemPageMembership.DEFAULT_WIDTH);
  }

  public String getPageId() {
    // Returns "" when no page reference is set.
    if (object().page == null) {
      return "";
    }
    return Wire.get(object().page.id, "");
  }

  public Type getTileObjectType() {
    // Returns null when the item reference or its type is missing.
    if (object().item == null || object().item.type == null) {
      return null;
    }
    return object().item.type.type;
  }

  public String getTileObjectStringId() {
    if (object().item == null) {
      return "";
    }
    return Wire.get(object().item.id, "");
  }

  @Override public Map<CatalogRelation, List<String>> getRelations() {
    Map<CatalogRelation, List<String>> relations = new HashMap<>();
    // Requires the page and item references to be set, since they are read here without the null
    // checks the getters use.
    relations.put(CatalogRelation.REF_PAGE_MEMBERSHIP_PAGE,
        Collections.singletonList(object().page.id));
    relations.put(refTile(), Collections.singletonList(object().item.id));

    return Collections.unmodifiableMap(relations);
  }

  @Override public List<Type> getReferentTypes() {
    // The list is ordered PAGE first, then the tile's own referent type.
    return Arrays.asList(Type.PAGE, object().item.type.type);
  }

  private CatalogRelation refTile() {
    return buildTileRelation(object().item.type.type);
  }

  public static int coordinatesToPosition(int x, int y, int columnCount) {
    // x is the column and y the row. For example, x=1, y=2, columnCount=3 gives 7, which
    // getColumnIndex/getRowIndex split back into 1 and 2.
    return y * columnCount + x;
  }
}
