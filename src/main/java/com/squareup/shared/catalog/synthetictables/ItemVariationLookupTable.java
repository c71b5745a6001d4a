/*
 * Keeps a SQL table with one row per item variation (SKU, item id, variation id, name, price
 * amount and currency code, ordinal) in step with catalog sync. create builds the table and its
 * two indexes; applyUpdates upserts each updated variation, and applyDeletes removes rows first by
 * deleted item id, then by deleted variation id. The Query enum holds SQL text built once from
 * PhraseLite templates and the column-name constants, which ItemVariationLookupTableReader also
 * uses for its join with the library table. getSkuForVariationId reads back the SKU of a single
 * row.
 */
package com.squareup.shared.catalog.synthetictables;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.protos.common.Money;
import com.squareup.shared.catalog.DeletedCatalogObjects;
import com.squareup.shared.catalog.HasQuery;
import com.squareup.shared.catalog.UpdatedCatalogObjects;
import com.squareup.shared.catalog.models.CatalogItemVariation;
import com.squareup.shared.catalog.utils.PhraseLite;
import com.squareup.shared.sql.SQLCursor;
import com.squareup.shared.sql.SQLDatabase;
import com.squareup.shared.sql.SQLStatementBuilder;

import java.util.List;
import java.util.Map;

/**
 * Synthetic table which maintains SKU lookup information from {@link CatalogItemVariation}.
 */
@ObjectiveCName("CTGItemVariationLookupTable")
public class ItemVariationLookupTable implements SyntheticTable {

  private static final long VERSION = 4L;
  static final String NAME = "variation_lookup";

  public enum Query implements HasQuery {
    /**
     * The COLUMN_ constants declared below are compile-time constant Strings, so Java inlines them
     * here and the templates never see null despite the declaration order.
     */
    CREATE(PhraseLite.from("CREATE TABLE {table} "
        + "({sku} TEXT, {item_id} TEXT, {variation_id} TEXT PRIMARY KEY, "
        + "{variation_name} TEXT, {variation_price_amt} INTEGER, {variation_price_currency} INTEGER, "
        + "{variation_ordinal} INTEGER)")
        .put("table", NAME)
        .put("sku", COLUMN_SKU)
        .put("item_id", COLUMN_ITEM_ID)
        .put("variation_id", COLUMN_VARIATION_ID)
        .put("variation_name", COLUMN_VARIATION_NAME)
        .put("variation_price_amt", COLUMN_VARIATION_PRICE_AMOUNT)
        .put("variation_price_currency", COLUMN_VARIATION_PRICE_CURRENCY)
        .put("variation_ordinal", COLUMN_VARIATION_ORDINAL)
        .format()
        .toString()),

    CREATE_ITEM_ID_INDEX(PhraseLite.from("CREATE INDEX {idx} ON {table} ({item_id})")
        .put("idx", "idx_item_id")
        .put("table", NAME)
        .put("item_id", COLUMN_ITEM_ID)
        .format()
        .toString()),

    /**
     * NOCASE matches the COLLATE NOCASE comparison in the reader's SKU query, so "abc1" and "ABC1"
     * are treated as the same SKU value.
     */
    CREATE_SKU_INDEX(PhraseLite.from("CREATE INDEX {idx} ON {table} "
        + "({sku} COLLATE NOCASE)")
        .put("idx", "idx_sku")
        .put("table", NAME)
        .put("sku", COLUMN_SKU)
        .format()
        .toString()),

    /**
     * The seven placeholders are bound by position in upsert, so this column order must match the
     * bind order there.
     */
    UPSERT_VARIATION(PhraseLite.from("INSERT OR REPLACE INTO {table} "
        + "({sku}, {item_id}, {variation_id}, {variation_name}, {price_amt}, {price_currency}, "
        + "{variation_ordinal}) VALUES (?, ?, ?, ?, ?, ?, ?)")
        .put("table", NAME)
        .put("sku", COLUMN_SKU)
        .put("item_id", COLUMN_ITEM_ID)
        .put("variation_id", COLUMN_VARIATION_ID)
        .put("variation_name", COLUMN_VARIATION_NAME)
        .put("price_amt", COLUMN_VARIATION_PRICE_AMOUNT)
        .put("price_currency", COLUMN_VARIATION_PRICE_CURRENCY)
        .put("variation_ordinal", COLUMN_VARIATION_ORDINAL)
        .format()
        .toString()),

    DELETE_BY_ITEM_ID(PhraseLite.from("DELETE FROM {table} "
        + "WHERE {item_id} = ?")
        .put("table", NAME)
        .put("item_id", COLUMN_ITEM_ID)
        .format()
        .toString()),

    DELETE_BY_VARIATION_ID(PhraseLite.from("DELETE FROM {table} "
        + "WHERE {variation_id} = ?")
        .put("table", NAME)
        .put("variation_id", COLUMN_VARIATION_ID)
        .format()
        .toString()),

    /**
     * Because variation_id is the primary key, at most one row matches and LIMIT 1 only stops the
     * scan early.
     */
    LOOKUP_SKU_FOR_VARIATION_ID(PhraseLite.from("SELECT {sku} FROM {table} "
        + "WHERE {variation_id} = ? LIMIT 1")
        .put("table", NAME)
        .put("sku", COLUMN_SKU)
        .put("variation_id", COLUMN_VARIATION_ID)
        .format()
        .toString()),
    ;
    private final String query;

    Query(String query) {
      this.query = query;
    }

    @Override
    public String getQuery() {
      return query;
    }
  }

  static final String COLUMN_SKU = "sku";
  static final String COLUMN_ITEM_ID = "item_id";
  static final String COLUMN_VARIATION_ID = "variation_id";
  static final String COLUMN_VARIATION_NAME = "variation_name";
  static final String COLUMN_VARIATION_PRICE_AMOUNT = "variation_price_amount";
  static final String COLUMN_VARIATION_PRICE_CURRENCY = "variation_price_currency";
  static final String COLUMN_VARIATION_ORDINAL = "variation_ordinal";

  @Override
  public String tableName() {
    return NAME;
  }

  @Override
  public long tableVersion() {
    return VERSION;
  }

  @Override
  public void create(SQLDatabase database) {
    // The table must exist before the two index statements run.
    database.execSQL(Query.CREATE.getQuery());
    database.execSQL(Query.CREATE_ITEM_ID_INDEX.getQuery());
    database.execSQL(Query.CREATE_SKU_INDEX.getQuery());
  }

  @Override
  public void applyUpdates(
      SQLDatabase database,
      UpdatedCatalogObjects updatedCatalogObjects,
      boolean firstServerUpdate,
      boolean firstServerBatch) {
    // Only updatedVariationsByItemId feeds this table; the two first-update flags play no part
    // here.
    if (!updatedCatalogObjects.updatedVariationsByItemId.isEmpty()) {
      updateItemVariationLookup(database, updatedCatalogObjects.updatedVariationsByItemId);
    }
  }

  @Override
  public void applyDeletes(
      SQLDatabase database,
      DeletedCatalogObjects deletedCatalogObjects) {
    // One DELETE per deleted item removes all of that item's variation rows at once.
    if (!deletedCatalogObjects.deletedItemIds.isEmpty()) {
      for (String itemId : deletedCatalogObjects.deletedItemIds) {
        deleteByItemId(database, itemId);
      }
    }
    if (!deletedCatalogObjects.deletedVariationItemIds.isEmpty()) {
      for (String variationId : deletedCatalogObjects.deletedVariationItemIds.keySet()) {
        String itemId = deletedCatalogObjects.deletedVariationItemIds.get(variationId);
        // Rows of variations whose item was also deleted are already gone. Example: with
        // deletedItemIds {A} and variation map {v1→A, v2→A, v3→B}, only v3 gets its own DELETE.
        if (!deletedCatalogObjects.deletedItemIds.contains(itemId)) {
          deleteByVariationId(database, variationId);
        }
      }
    }
  }

  private void updateItemVariationLookup(
      SQLDatabase database,
      Map<String, List<CatalogItemVariation>> updatedVariationsByItemId) {
    // The map's item-id keys are not needed, because each variation supplies its own item id when
    // bound.
    for (List<CatalogItemVariation> variationList : updatedVariationsByItemId.values()) {
      for (CatalogItemVariation itemVariation : variationList) {
        upsert(database, itemVariation);
      }
    }
  }

  /**
   * Updates values if entry exists, else creates new entry.
   *
   * @param db the database.
   * @param itemVariation updated item variation.
   */
  private void upsert(SQLDatabase db, CatalogItemVariation itemVariation) {
    // Without a price, both the amount and the currency columns are bound as null, which the
    // reader treats as no price.
    Money price = itemVariation.getPrice();
    // Bind order follows UPSERT_VARIATION: sku, item id, variation id, name, amount, currency code
    // value, ordinal.
    SQLStatementBuilder.forStatement(db, Query.UPSERT_VARIATION.getQuery())
        .bindString(itemVariation.getSku())
        .bindString(itemVariation.getItemId())
        .bindString(itemVariation.getId())
        .bindString(itemVariation.getName())
        .bindLong(price == null ? null : price.amount)
        .bindInt(price == null ? null : price.currency_code.getValue())
        .bindInt(itemVariation.getOrdinal())
        .execute();
  }

  private void deleteByItemId(SQLDatabase db, String itemId) {
    SQLStatementBuilder.forStatement(db, Query.DELETE_BY_ITEM_ID.getQuery())
        .bindString(itemId)
        .execute();
  }

  private void deleteByVariationId(SQLDatabase db, String variationId) {
    SQLStatementBuilder.forStatement(db, Query.DELETE_BY_VARIATION_ID.getQuery())
        .bindString(variationId)
        .execute();
  }

  /**
   * Get SKU for corresponding variation Id.
   *
   * @param db The {@link SQLDatabase} to read data from.
   * @param variationId The variation ID.
   * @return SKU for variation ID or null.
   */
  private String getSkuForVariationId(SQLDatabase db, String variationId) {
    // The variation id is passed as a bound argument, not concatenated into the SQL.
    final SQLCursor cursor = db
        .rawQuery(Query.LOOKUP_SKU_FOR_VARIATION_ID.getQuery(), new String[]{variationId});
    try {
      // Returns the first column of the first row, or null when no row has this variation id; the
      // finally block closes the cursor on both paths.
      return cursor.moveToNext() ? cursor.getString(0) : null;
    } finally {
      cursor.close();
    }
  }

}
