package com.squareup.shared.catalog.engines;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.shared.catalog.models.CatalogItemVariation;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * Models the composition of an item, i.e. the relationship between a variation to
 * {@linkplain CatalogItemVariation#isStockable() stock} (the unit presumably used to stock the
 * inventory of the variation) and the variations that use that stock (the units which are sold). It
 * also exposes useful operations with respect to that composition such as determining the number of
 * items in stock for variations by taking into account their composition (i.e. if you have 5
 * "large" portions that are used in a combo item that requires 2 "large" portions, you have 5/2 =
 * 2.5 "fully composed items").
 */
@ObjectiveCName("CTGSharedItemCompositionEngine")
interface ItemCompositionEngine {

    /**
     * Retrieve all the variations on the item that are stockable (i.e. represent a
     * stock-by unit that can be used to build up the sell-by units).
     */
    List<CatalogItemVariation> allStockByVariations();

    /**
     * Retrieve all the variations on the item that are sellable (i.e. represent a
     * sell-by unit that can be added to a cart).
     */
    List<CatalogItemVariation> allSellByVariations();

    /**
     * Returns a map from stock-by variation IDs to sell-by variations. The map's iteration order is
     * the same as it was for the variations and compositions passed in when constructing this
     * engine.
     *
     * @return A map with stock-by variation IDs as keys, and the sell-by variations that are made
     *         from that stock by that variation.
     */
    Map<String, List<CatalogItemVariation>> sellByVariationsByStockByVariationIds();

    /**
     * Retrieves the sellable variations that are referenced by the stockable variation
     * specified by the given ID.
     *
     * @param stockByVariationId ID of the stock-by variation for which we'd like to retrieve the
     *                           variations referencing it. The variation must be stockable.
     * @return A list of immutable sell-by variations that reference the specified stock-by variation
     *         in their composition. If no such sell-by variations exist, then this method will
     *         return an empty list.
     */
    @ObjectiveCName("sellByVariationsForStockByVariationWithID:")
    List<CatalogItemVariation> sellByVariationsForStockByVariationId(String stockByVariationId);

    /**
     * Retrieves the stockable variation referenced by the composition for a sellable variation.
     *
     * @param sellByVariationId ID of the sell-by variation. It must be sellable.
     * @return The stockable variation that is referenced. Note that a sellable variation will
     *         either reference itself if it is stockable, or it will reference another variation
     *         if it is a non-stockable sell-by variation.
     */
    @ObjectiveCName("stockByVariationForSellByVariationWithID:")
    CatalogItemVariation stockByVariationForSellByVariationId(String sellByVariationId);

    /**
     * Given a stock-by variation ID and a stock count, calculates the stock count for all
     * sell-by variations using the composition. This is useful when trying to determine what
     * variants are now in stock when stock is added, and allows stock for one variation to be
     * counted towards multiple other variations if the compositions match.
     *
     * @param stockByVariationId ID of the stock-by variation for which we'd like to retrieve the
     *                           variations referencing it. The variation must be stockable.
     *
     * @param stockCount Count of the items that are in stock for the specified stockable variation.
     *                   This value is precise, thus a quantity of a stockable variation can be
     *                   fractional.
     *
     * @return A map from sell-by variation IDs using the specified variation to their stock quantity
     *         respecting their composition ratio. Note that when you have less stock on the stockable
     *         variation than the composition requires for the sellable variation, the quantity for
     *         that sellable variation will end up at a number lower than one (as a percentage of what
     *         is now in stock).
     */
    @ObjectiveCName("stockCountsBySellByVariationIdsWithStockByVariationID:stockCount:")
    Map<String, BigDecimal> stockCountsBySellByVariationIds(String stockByVariationId, BigDecimal stockCount);

    /**
     * Given stock counts for stockable variation IDs, calculates the stockable and
     * stock count for all sell-by variations using the composition. This is useful when trying to
     * determine what variants are now in stock when stock is added, and allows stock for one
     * variation to be counted towards multiple other variations if the compositions match. The
     * stock count passed in will be included in the map against the stockByVariationId key.
     *
     * @param stockCountsByVariationIds Stock counts for each stockable variation. Any non-stockable
     *                                  variation IDs will make this method throw an exception, as
     *                                  well as if a stockable variation is missing on the item.
     *
     * @return A map from individual variation IDs (both stockable and non-stockable) to their
     *         stock quantity respecting the composition ratios. If a stockable variation has a
     *         count of 0, its dependants will still be present, but they will have 0 for their
     *         stock quantity.
     */
    @ObjectiveCName("stockCountsByVariationIdsWithStockCountsByStockByVariationIds:")
    Map<String, BigDecimal> stockCountsByVariationIds(Map<String, BigDecimal> stockCountsByVariationIds);
}
