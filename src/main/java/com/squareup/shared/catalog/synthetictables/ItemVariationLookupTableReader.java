package com.squareup.shared.catalog.synthetictables;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.api.items.Item;
import com.squareup.api.items.ItemVariation;
import com.squareup.protos.common.CurrencyCode;
import com.squareup.protos.common.Money;
import com.squareup.shared.catalog.HasQuery;
import com.squareup.shared.catalog.Queries;
import com.squareup.shared.catalog.utils.ChainComparison;
import com.squareup.shared.catalog.utils.PhraseLite;
import com.squareup.shared.catalog.utils.PreconditionUtils;
import com.squareup.shared.catalog.utils.StringUtils;
import com.squareup.shared.sql.DatabaseHelper;
import com.squareup.shared.sql.SQLCursor;
import com.squareup.shared.sql.SQLDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the item and variation data for a SKU.
 */
@ObjectiveCName("CTGItemVariationLookupTableReader")
public class ItemVariationLookupTableReader implements SyntheticTableReader {

  // Never assigned, so these stay null for variations of the item being checked.
  private static Money PRICE_NOT_AVAILABLE;
  private static Item.Type ITEM_TYPE_NOT_AVAILABLE;

  /**
   * These are the two tables joined by LOOKUP_ITEM_FOR_SKU: the variation lookup table and the
   * library table.
   */
  private final List<SyntheticTable> sourceTables;

  /**
   * This stays null until onRegistered(). getInfoForSku() fails with a NullPointerException if it
   * is called before then.
   */
  private DatabaseHelper helper;

  public ItemVariationLookupTableReader(ItemVariationLookupTable itemVariationLookupTable,
      LibraryTable libraryTable) {
    sourceTables = Arrays.asList(itemVariationLookupTable, libraryTable);
  }

  @Override
  public void onRegistered(DatabaseHelper helper) {
    this.helper = helper;
  }

  @Override
  public List<SyntheticTable> sourceTables() {
    return sourceTables;
  }

  /**
   * Information about an item and variation matching an SKU.
   */
  public static class SkuLookupInfo implements Comparable<SkuLookupInfo> {

    public final String sku;
    public final String itemId;
    public final String variationId;

    public final String itemName;
    public final String variationName;
    public final Money variationPrice;
    public final Item.Type type;
    public final int variationOrdinal;

    public final boolean isSingleVariation;

    public SkuLookupInfo(String sku, String itemId, String variationId, String itemName,
        String variationName, Money variationPrice, Item.Type type, int variationOrdinal,
        boolean isSingleVariation) {
      this.sku = sku;
      this.itemId = itemId;
      this.variationId = variationId;
      this.itemName = itemName;
      this.variationName = variationName;
      this.variationPrice = variationPrice;
      this.type = type;
      this.variationOrdinal = variationOrdinal;
      this.isSingleVariation = isSingleVariation;
    }

    @Override
    public int compareTo(SkuLookupInfo other) {
      // Variations of one item stay together, ordered by ordinal. Items with the same name are
      // kept apart by id.
      return ChainComparison.start()
          .compare(itemName, other.itemName)
          .compare(itemId, other.itemId)
          .compare(variationOrdinal, other.variationOrdinal)
          .compare(variationName, other.variationName)
          .compare(variationId, other.variationId)
          .result();
    }
  }

  /**
   * Information about duplicate SKUs, namely variations that report the same normalized SKU
   * value, grouped by that normalized SKU.
   */
  @ObjectiveCName("CTGDuplicateSkuInfo")
  public static class DuplicateSkuInfo {

    /**
     * Lookup infos of the variations, keyed by their normalized SKU.
     */
    private final Map<String, List<SkuLookupInfo>> skuLookupInfosByNormalizedSkus
        = new LinkedHashMap<>();

    private final Map<String, String> skusByNormalizedSkus = new LinkedHashMap<>();

    /**
     * Adds an entry in the multimap of duplicate SKUs.
     */
    private void addSkuLookupInfo(String normalizedSku, SkuLookupInfo skuLookupInfo) {
      // The LinkedHashMap keeps normalized SKUs in the order they were first added.
      if (!skuLookupInfosByNormalizedSkus.containsKey(normalizedSku)) {
        skuLookupInfosByNormalizedSkus.put(normalizedSku, new ArrayList<SkuLookupInfo>());
      }
      skuLookupInfosByNormalizedSkus.get(normalizedSku).add(skuLookupInfo);
    }

    /**
     * A normalized SKU present in both objects throws. findDuplicateSkuInfoForItem avoids this by
     * querying each distinct SKU only once.
     */
    private void merge(DuplicateSkuInfo other) {
      for (String normalizedSku : other.skuLookupInfosByNormalizedSkus.keySet()) {
        if (skuLookupInfosByNormalizedSkus.containsKey(normalizedSku)) {
          throw new IllegalStateException("SKU " + normalizedSku + " exists in both "
              + this + " and " + other);
        }
      }
      // The lists are shared with other, not copied.
      skuLookupInfosByNormalizedSkus.putAll(other.skuLookupInfosByNormalizedSkus);
    }

    @ObjectiveCName("allDuplicateNormalizedSkus")
    public List<String> getAllDuplicateNormalizedSkus() {
      final List<String> normalizedSkus = new ArrayList<>();
      for (String normalizedSku : skuLookupInfosByNormalizedSkus.keySet()) {
        // A SKU held by only one variation is not a duplicate. Two variations of the same item do
        // count.
        if (skuLookupInfosByNormalizedSkus.get(normalizedSku).size() >= 2) {
          normalizedSkus.add(normalizedSku);
        }
      }
      return normalizedSkus;
    }

    @ObjectiveCName("skuLookupInfosByItemIdsForNormalizedSku:")
    public Map<String, List<SkuLookupInfo>> getSkuLookupInfosByItemIdsForNormalizedSku(
        String normalizedSku) {
      // An unknown SKU returns an empty map. Items appear in the order their first variation was
      // added, so the checked item comes before stored ones.
      final Map<String, List<SkuLookupInfo>> skusByItemId = new LinkedHashMap<>();
      List<SkuLookupInfo> skuLookupInfos = skuLookupInfosByNormalizedSkus.get(normalizedSku);
      if (skuLookupInfos != null) {
        for (SkuLookupInfo skuLookupInfo : skuLookupInfos) {
          if (!skusByItemId.containsKey(skuLookupInfo.itemId)) {
            skusByItemId.put(skuLookupInfo.itemId, new ArrayList<>());
          }
          List<SkuLookupInfo> skusForItem = skusByItemId.get(skuLookupInfo.itemId);
          skusForItem.add(skuLookupInfo);
        }
      }
      return skusByItemId;
    }
  }

  /**
   * Fetches all info for the SKU in items of the given types, sorted.
   *
   * @param sku The SKU to lookup.
   * @param supportedItemTypes The types of items to return.
   */
  public List<SkuLookupInfo> getInfoForSku(String sku, List<Item.Type> supportedItemTypes) {
    List<SkuLookupInfo> itemInfos;
    SQLDatabase db = helper.getReadableDatabase();
    // The query still holds the %item_types% placeholder. It is passed along with
    // supportedItemTypes.
    SQLCursor cursor = Queries.rawQueryWithItemTypes(db,
        Query.LOOKUP_ITEM_FOR_SKU.getQuery(), supportedItemTypes, new String[]{sku});
    try {
      itemInfos = new ArrayList<>();
      while (cursor.moveToNext()) {
        // Column 0 is not read. The match ignores case, so each info reports the SKU that was
        // searched for, not the stored spelling.
        String itemId = cursor.getString(1);
        String variationId = cursor.getString(2);
        String itemName = cursor.getString(3);
        String variationName = cursor.getString(4);
        // A null amount means no price, and the currency column is read only when an amount
        // exists.
        Long priceAmount = cursor.isNull(5) ? null : cursor.getLong(5);
        Money variationPrice = null;
        if (priceAmount != null) {
          // A stored currency value that CurrencyCode does not recognize is rejected by nonNull
          // rather than building Money with no currency.
          CurrencyCode currencyCode = CurrencyCode.fromValue(cursor.getInt(6));
          variationPrice = new Money.Builder()
              .amount(priceAmount)
              .currency_code(PreconditionUtils.nonNull(currencyCode, "currencyCode"))
              .build();
        }
        Item.Type type = Item.Type.fromValue(cursor.getInt(7));
        int variationOrdinal = cursor.getInt(8);
        // This is the library's variations count. Only a value of exactly 1 marks a
        // single-variation item.
        boolean isSingleVariation = cursor.getInt(9) == 1;
        itemInfos.add(new SkuLookupInfo(sku, itemId, variationId, itemName, variationName,
            variationPrice, type, variationOrdinal, isSingleVariation));
      }
      Collections.sort(itemInfos);
    } finally {
      cursor.close();
    }
    return itemInfos;
  }

  /**
   * Collects the variations whose normalized SKU equals the given one: variations of the given
   * item, and variations of other items with a matching item type as given in the list of item
   * types.
   *
   * @param normalizedSku The normalized SKU to look for.
   * @param itemId The id of the item.
   * @param itemName The name of the item.
   * @param supportedItemTypes The supported types of items to return during the duplicate search.
   * @param allVariationNamesByIdsInItem The names of the variations in the given item keyed by
   * their ids.
   * @param allVariationNormalizedSkusByIdsInItem The normalized SKUs of the variations in the given
   * item keyed by their ids.
   */
  @ObjectiveCName("findDuplicateSkuInfoForNormalizedSku:itemID:itemName:supportedItemTypes:namesByVariationIds:normalizedSkusByVariationIds:")
  public DuplicateSkuInfo findDuplicateSkuInfoForNormalizedSku(String normalizedSku, String itemId,
      String itemName, List<Item.Type> supportedItemTypes,
      Map<String, String> allVariationNamesByIdsInItem,
      Map<String, String> allVariationNormalizedSkusByIdsInItem) {
    final DuplicateSkuInfo duplicateSkuInfo = new DuplicateSkuInfo();

    // A blank SKU is never a duplicate, so this returns an empty result without touching the
    // database.
    if (StringUtils.isBlank(normalizedSku)) {
      return duplicateSkuInfo;
    }

    // Variations of this item with the same normalized SKU.
    for (String variationId : allVariationNamesByIdsInItem.keySet()) {
      final String variationName = allVariationNamesByIdsInItem.get(variationId);
      // The two maps must share keys. A variation id missing from the SKU map makes the equals
      // call below throw NullPointerException.
      final String variationNormalizedSku = allVariationNormalizedSkusByIdsInItem.get(variationId);

      // This comparison is exact, while the stored lookup below ignores case.
      if (variationNormalizedSku.equals(normalizedSku)) {
        // Only names and SKUs are passed in, so these entries have a null price and type and the
        // default ordinal. They count as single-variation when the item has exactly one variation
        // in total.
        duplicateSkuInfo.addSkuLookupInfo(variationNormalizedSku,
            new SkuLookupInfo(variationNormalizedSku, itemId, variationId, itemName, variationName,
            PRICE_NOT_AVAILABLE, ITEM_TYPE_NOT_AVAILABLE,
            ItemVariation.DEFAULT_ORDINAL, allVariationNamesByIdsInItem.size() == 1));
      }
    }

    // Stored variations of other items with the same SKU.
    List<SkuLookupInfo> potentialDuplicateVariations =
        getInfoForSku(normalizedSku, supportedItemTypes);

    for (SkuLookupInfo potentialDuplicateVariation : potentialDuplicateVariations) {
      // Stored rows of this item are dropped, so only the passed-in variations represent it.
      if (!potentialDuplicateVariation.itemId.equals(itemId)) {
        duplicateSkuInfo.addSkuLookupInfo(normalizedSku, potentialDuplicateVariation);
      }
    }

    return duplicateSkuInfo;
  }

  /**
   * Runs {@link #findDuplicateSkuInfoForNormalizedSku} for each distinct normalized SKU of the
   * item's variations and merges the results.
   *
   * @param itemId The id of the item.
   * @param itemName The name of the item.
   * @param supportedItemTypes The supported types of items to return during the duplicate search.
   * @param allVariationNamesByIdsInItem The names of the variations in the given item keyed by
   * their ids.
   * @param allVariationNormalizedSkusByIdsInItem The normalized SKUs of the variations in the given
   * item keyed by their ids.
   */
  @ObjectiveCName("findDuplicateSkuInfoForItemID:itemName:supportedItemTypes:namesByVariationIds:normalizedSkusByVariationIds:")
  public DuplicateSkuInfo findDuplicateSkuInfoForItem(String itemId, String itemName,
      List<Item.Type> supportedItemTypes,
      Map<String, String> allVariationNamesByIdsInItem,
      Map<String, String> allVariationNormalizedSkusByIdsInItem) {
    DuplicateSkuInfo duplicateSkuInfo = new DuplicateSkuInfo();

    // Duplicate SKUs are removed first, so merge never sees a SKU twice. For example, SKUs "A",
    // "A", "B" lead to two lookups. The merged order follows HashSet iteration.
    Collection<String> normalizedSkus = new HashSet<>(allVariationNormalizedSkusByIdsInItem.values());
    for (String normalizedSku : normalizedSkus) {
      DuplicateSkuInfo skuInfo = findDuplicateSkuInfoForNormalizedSku(normalizedSku, itemId,
          itemName, supportedItemTypes, allVariationNamesByIdsInItem,
          allVariationNormalizedSkusByIdsInItem);
      duplicateSkuInfo.merge(skuInfo);
    }

    return duplicateSkuInfo;
  }

  public enum Query implements HasQuery {
    /**
     * getInfoForSku reads columns by position, 0 to 9, so reordering this SELECT breaks those
     * reads. Matching ignores case, as CREATE_SKU_INDEX does.
     */
    LOOKUP_ITEM_FOR_SKU(PhraseLite.from("SELECT {sku}, {item_id}, {variation_id}, {item_name}, "
        + "{variation_name}, {price_amt}, {price_currency}, {item_type}, {variation_ordinal}, "
        + "{variation_count} FROM {sku_name} "
        + "JOIN {library_name} ON {library_item_id} = {item_id} "
        + "WHERE {sku} = ? COLLATE NOCASE and {item_type} IN (%item_types%)")
        .put("sku_name", ItemVariationLookupTable.NAME)
        .put("library_name", "library")
        .put("sku", ItemVariationLookupTable.COLUMN_SKU)
        .put("item_id", ItemVariationLookupTable.COLUMN_ITEM_ID)
        .put("variation_id", ItemVariationLookupTable.COLUMN_VARIATION_ID)
        .put("item_name", "name")
        .put("variation_name", ItemVariationLookupTable.COLUMN_VARIATION_NAME)
        .put("price_amt", ItemVariationLookupTable.COLUMN_VARIATION_PRICE_AMOUNT)
        .put("price_currency", ItemVariationLookupTable.COLUMN_VARIATION_PRICE_CURRENCY)
        .put("item_type", "item_type")
        .put("variation_ordinal", ItemVariationLookupTable.COLUMN_VARIATION_ORDINAL)
        .put("variation_count", "variations")
        .put("library_item_id", "object_id")
        .format()
        .toString()),;

    private final String query;

    Query(String query) {
      this.query = query;
    }

    @Override
    public String getQuery() {
      return query;
    }

  }

}
