package com.squareup.shared.catalog.engines;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.shared.catalog.connectv2.models.CatalogComponent;
import com.squareup.shared.catalog.connectv2.models.CatalogComposition;
import com.squareup.shared.catalog.models.CatalogItemVariation;
import com.squareup.shared.catalog.utils.PreconditionUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Default {@link ItemCompositionEngine} implementation.
 */
@ObjectiveCName("CTGSharedItemCompositionEngineImpl")
public class ItemCompositionEngineImpl implements ItemCompositionEngine {

    // Defines the scale used when dividing fractions that can't be split evenly.
    private static final MathContext DEFAULT_SCALE = MathContext.DECIMAL128;

    private final List<CatalogItemVariation> allVariations;
    private final Map<String, CatalogItemVariation> variationsById;
    private final Map<String, CatalogComposition> compositionsById;
    private final Map<String, String> stockByVariationIdByCompositionId;
    private final Map<String, List<CatalogItemVariation>> sellByVariationsByStockByVariationIds;

    /**
     * Constructs an engine responsible for mapping the composition relationship between stockable
     * variations and sellable variations.
     *
     * @param allVariations All the variations on the item.
     * @param compositions All the compositions on the item.
     */
    @ObjectiveCName("initWithAllVariations:compositions:")
    public ItemCompositionEngineImpl(final List<CatalogItemVariation> allVariations,
                                     final List<CatalogComposition> compositions) {
        // Must come before get(0) below. Otherwise an empty list would throw
        // IndexOutOfBoundsException there instead of giving this message.
        PreconditionUtils.checkArgument(allVariations.size() > 0,
                "There should be at least one variation on the item.");
        this.allVariations = allVariations;
        // We use the item ID of the first variation to validate that the others don't belong to another item.
        final String itemId = allVariations.get(0).getItemId();

        // For easier processing below, build up a map from variation IDs to their variations.
        variationsById = new LinkedHashMap<>();
        // Components refer to variations by token, so this map resolves them to variations of this
        // item. A repeated token keeps the later variation.
        final Map<String, CatalogItemVariation> variationsByTokens = new LinkedHashMap<>();
        for (CatalogItemVariation variation : allVariations) {
            variationsById.put(variation.getId(), variation);

            // While we're at it, map variation tokens back to variations.
            final String token = variation.getMerchantCatalogObjectToken();
            // A variation without a token can't be found from a component, so it never becomes a
            // composition's stock-by variation.
            if (token != null && !token.isEmpty()) {
                variationsByTokens.put(token, variation);
            }

            PreconditionUtils.checkArgument(variation.getItemId().equals(itemId),
                    "Variation with id " + variation.getId() + " is in a different item from the " +
                            "first variation.");
        }

        // For easier processing below, build up one map of compositions IDs to stock-by
        // variation IDs by looking up each variation ID referenced by its components.
        compositionsById = new LinkedHashMap<>();
        stockByVariationIdByCompositionId = new LinkedHashMap<>();
        for (CatalogComposition composition : compositions) {
            compositionsById.put(composition.getId(), composition);

            // Compositions can only have a variation token on single variations. For now, ignore
            // any other compositions for this map, as it's for looking up a stockable variation
            // for a composition. It is used when validating that all compositions and
            // variations reference each other.
            if (composition.getAllComponents().size() == 1) {
                final CatalogComponent component = composition.getAllComponents().get(0);
                // A token from another item's variation finds nothing here and is skipped.
                final CatalogItemVariation variation = variationsByTokens.get(component.getVariationToken());

                // There's a case where we might not find a matching variation with a composition's
                // token. That is when the component lookup above references a variation from another
                // item. Those can be safely ignored.
                if (variation == null) {
                    continue;
                }

                // Validate variation <-> component <-> composition relationship before proceeding.
                PreconditionUtils.checkArgument(component.getCompositionId().equals(composition.getId()),
                        "Composition with id " + composition.getId() + " has component with id " + component.getId()
                                + " that has a different composition token " + component.getCompositionId());

                // If we did find a matching stock-by variation, map it to the
                // composition's ID.
                if (variation.isStockable()) {
                    stockByVariationIdByCompositionId.put(composition.getId(), variation.getId());
                }
            }
        }

        // Build up the stock-by and sell-by mappings by iterating over the variations again.
        // While we iterate, validate that all the composition references are valid. While we're
        // at it, mark all variations that reference compositions, as we use that information to
        // validate that all compositions are being referenced by variations.
        Set<String> referencedCompositionTokens = new LinkedHashSet<>();
        sellByVariationsByStockByVariationIds = new LinkedHashMap<>();
        // List rules: a sellable, stockable variation without a composition maps to itself. A
        // sellable variation with a composition joins its stock-by variation's list. A stockable,
        // non-sellable variation gets an empty list so it still appears as a key. A sellable,
        // non-stockable variation without a composition appears in no list. Lists keep
        // allVariations order.
        for (CatalogItemVariation variation : allVariations) {
            // Skip variations that are not sellable.
            if (!variation.isSellable()) {
                // Even if this one variation is not sellable, we may need to map it to itself in
                // the case it's stockable. Otherwise it won't show up in the map of variations
                // keyed by stockable variation IDs below.
                if (variation.isStockable() &&
                        sellByVariationsByStockByVariationIds.get(variation.getId()) == null) {
                    sellByVariationsByStockByVariationIds.put(variation.getId(), new ArrayList<>());
                }
                continue;
            }
            final String variationId = variation.getId();

            // Map variations that don't reference any composition to themselves.
            final String compositionToken = variation.getCompositionToken();
            // An empty token means no composition. A null token would throw here.
            if (compositionToken.isEmpty()) {
                if (variation.isStockable()) { // Only allow stockable variations to be in this map
                    if (sellByVariationsByStockByVariationIds.get(variationId) == null) {
                        sellByVariationsByStockByVariationIds.put(variationId, new ArrayList<>());
                    }
                    sellByVariationsByStockByVariationIds.get(variationId).add(variation);
                }
                continue;
            }

            // Validate that all composition references exist in the compositions list corresponding
            // to this item.
            PreconditionUtils.checkArgument(compositionsById.containsKey(compositionToken),
                    "Variation with id " + variationId + " " +
                            "contains a composition token " + compositionToken +
                            " that is not present on item with id " + itemId);

            // Validate that there aren't variations that reference the same composition.
            PreconditionUtils.checkArgument(!referencedCompositionTokens.contains(compositionToken),
                    "More than one variation references composition with id " + compositionToken);
            // Each composition may back only one variation. Together with the final size check,
            // every composition must be referenced exactly once.
            referencedCompositionTokens.add(compositionToken);

            // Retrieve the stock-by variation ID through the composition after validating
            // that we have all relations as expected.
            final String stockByVariationId = stockByVariationIdByCompositionId.get(compositionToken);
            PreconditionUtils.checkArgument(stockByVariationId != null,
                    "No stockable variation found for composition with id " + compositionToken);

            // Add to the stock-by mapping.
            if (sellByVariationsByStockByVariationIds.get(stockByVariationId) == null) {
                sellByVariationsByStockByVariationIds.put(stockByVariationId, new ArrayList<>());
            }
            sellByVariationsByStockByVariationIds.get(stockByVariationId).add(variation);
        }

        // Validate that all compositions are referenced by exactly one variation.
        PreconditionUtils.checkArgument(referencedCompositionTokens.size() == compositions.size(),
                "Not all compositions are referenced by variations.");
    }

    @Override
    public List<CatalogItemVariation> allStockByVariations() {
        List<CatalogItemVariation> stockByVariations = new ArrayList<>();
        for (CatalogItemVariation variation : allVariations) {
            if (variation.isStockable()) {
                stockByVariations.add(variation);
            }
        }
        return stockByVariations;
    }

    @Override
    public List<CatalogItemVariation> allSellByVariations() {
        List<CatalogItemVariation> sellByVariations = new ArrayList<>();
        for (CatalogItemVariation variation : allVariations) {
            if (variation.isSellable()) {
                sellByVariations.add(variation);
            }
        }
        return sellByVariations;
    }

    @Override
    public Map<String, List<CatalogItemVariation>> sellByVariationsByStockByVariationIds() {
        // Returns the engine's own map, so changes made by callers show up in later lookups.
        return sellByVariationsByStockByVariationIds;
    }

    @ObjectiveCName("sellByVariationsForStockByVariationWithID:")
    @Override
    public List<CatalogItemVariation> sellByVariationsForStockByVariationId(
            final String stockByVariationId) {
        CatalogItemVariation stockByVariation = variationsById.get(stockByVariationId);
        PreconditionUtils.checkArgument(stockByVariation != null,
                "Variation with id " + stockByVariationId + " is not present on item.");
        PreconditionUtils.checkArgument(stockByVariation.isStockable(),
                "Variation with id " + stockByVariationId + " is not stockable.");
        // Stockable variations without a mapping have no sell-by variations.
        List<CatalogItemVariation> sellByVariations = sellByVariationsByStockByVariationIds.get(stockByVariationId);
        return sellByVariations == null ? Collections.<CatalogItemVariation>emptyList() : sellByVariations;
    }

    @ObjectiveCName("stockByVariationForSellByVariationWithID:")
    @Override
    public CatalogItemVariation stockByVariationForSellByVariationId(final String sellByVariationId) {
        CatalogItemVariation sellByVariation = variationsById.get(sellByVariationId);
        PreconditionUtils.checkArgument(sellByVariation != null,
                "Variation with id " + sellByVariationId + " is not present on item.");
        PreconditionUtils.checkArgument(sellByVariation.isSellable(),
                "Variation with id " + sellByVariationId + " is not sellable.");

        // The variation is stockable, so we can return itself.
        if (sellByVariation.isStockable()) {
            return sellByVariation;
        }

        // For a sellable, non-stockable variation without a composition, the token is empty,
        // nothing is mapped from it, and the method returns null.
        final String compositionToken = sellByVariation.getCompositionToken();
        final String stockByVariationId = stockByVariationIdByCompositionId.get(compositionToken);

        // This should be return the same instance we get from the `variationsById` map since we use
        // the residing variation instance during construction.
        return variationsById.get(stockByVariationId);
    }

    @ObjectiveCName("stockCountsBySellByVariationIdsWithStockByVariationID:stockCount:")
    @Override
    public Map<String, BigDecimal> stockCountsBySellByVariationIds(
            final String stockByVariationId, final BigDecimal stockCount) {
        CatalogItemVariation stockByVariation = variationsById.get(stockByVariationId);
        PreconditionUtils.checkArgument(stockByVariation != null,
                "Variation with id " + stockByVariationId + " is not present on item.");
        PreconditionUtils.checkArgument(stockByVariation.isStockable(),
                "Variation with id " + stockByVariationId + " is not stockable.");
        Map<String, BigDecimal> stockCountsByVariationIds = new LinkedHashMap<>();

        // This revalidates the ID. A stockable variation with an empty list yields an empty map.
        final List<CatalogItemVariation> sellByVariations = sellByVariationsForStockByVariationId(stockByVariationId);
        
        // Calculate stock based on the composition quantity of each sell-by variation.
        for (CatalogItemVariation sellByVariation : sellByVariations) {
            final String compositionToken = sellByVariation.getCompositionToken();

            // If the variation is the stock-by variation itself, we can return the stock count directly.
            if (sellByVariation.getId().equals(stockByVariationId)) {
                stockCountsByVariationIds.put(sellByVariation.getId(), stockCount);
                continue;
            }

            // Retrieve the composition from the variation so that we can check the composition ratio.
            CatalogComposition composition = compositionsById.get(compositionToken);
            PreconditionUtils.checkArgument(composition != null,
                    "Composition with id " + compositionToken + " not found on item.");
            PreconditionUtils.checkArgument(composition.getAllComponents().size() > 0,
                    "Could not find any components on composition with id " + compositionToken);

            // Find the component on the composition that matches the specific stock by variation. This is
            // typically just an iteration over one element when working exclusively with non-complex
            // compositions. 
            CatalogComponent componentForStock = null;
            for (CatalogComponent component : composition.getAllComponents()) {
                // Components are matched by the stock-by variation's merchant token. Only the
                // first match is used.
                if (component.getVariationToken().equals(stockByVariation.getMerchantCatalogObjectToken())) {
                    componentForStock = component;
                    break;
                }
            }
            PreconditionUtils.checkArgument(componentForStock != null,
                    "Sellby variation with id " + sellByVariation.getId() +
                            " does not have a stock-by component with a variation with the id " +
                            stockByVariationId);

            // Worked example of the formula below: stock 5, composition quantity 1/1 and component
            // quantity 2/1 give 5 × 1 × 1 / (2 × 1) = 2.5. A component quantity of 1/2 instead
            // gives 5 × 1 × 2 / (1 × 1) = 10. A zero component quantity or composition denominator
            // makes the divisor zero, and divide throws ArithmeticException.
            final BigDecimal compositionQuantity = new BigDecimal(composition.getQuantity());
            final BigDecimal compositionDenominator = new BigDecimal(composition.getQuantityDenominator());
            final BigDecimal componentQuantity = new BigDecimal(componentForStock.getQuantity());
            // DECIMAL128's precision of 34 is passed to divide as a scale, so every quotient has
            // 34 digits after the point, rounded half-even. For example, 2.5 comes back as 2.5
            // followed by 33 zeros.
            final BigDecimal componentDenominator = new BigDecimal(componentForStock.getQuantityDenominator());

            // Calculate the "full composed items available". Essentially, if the stockable variation
            // represents a large and the sellable variation represents a medium, we will need twice
            // "more" of a sellable variation to size up to the stockable variation's amount. So
            // whatever the counts for the stockable variation is when multiplied to ratio (2/1) would
            // result in the composed item count that can be made. Expressing it mathematically, we'd
            // say for the example above, take that stockable variation count, `sc` and for sellable,
            // we have (you can just plug in 2 and 1 if it's simpler):
            // (sc * quantity_c * denominator_v) / (quantity_v * denominator_c)
            // `c` denotes the composition, `v` denotes the component and the sellable variation.
            BigDecimal stockCountForVariation = stockCount
                    .multiply(compositionQuantity)
                    .multiply(componentDenominator).divide(componentQuantity.multiply(compositionDenominator),
                            DEFAULT_SCALE.getPrecision(), RoundingMode.HALF_EVEN);

            // Finally, map it to the variation ID.
            stockCountsByVariationIds.put(sellByVariation.getId(), stockCountForVariation);
        }

        return stockCountsByVariationIds;
    }

    @ObjectiveCName("stockCountsByVariationIdsWithStockCountsByStockByVariationIds:")
    @Override
    public Map<String, BigDecimal> stockCountsByVariationIds(final Map<String, BigDecimal> stockCountsByVariationIds) {
        Map<String, BigDecimal> stockCountsByAllVariationIds = new LinkedHashMap<>();
        // Each key must be a stockable variation on this item, or the call below throws. A
        // stockable variation that also sells through another variation's composition keeps
        // whichever count is written last, so input order matters.
        for (Map.Entry<String, BigDecimal> entry : stockCountsByVariationIds.entrySet()) {
            final String variationId = entry.getKey();
            final BigDecimal stockCount = entry.getValue();

            // Always add the specified stockable variation.
            stockCountsByAllVariationIds.put(variationId, stockCount);
            for (Map.Entry<String, BigDecimal> subEntry :
                    stockCountsBySellByVariationIds(variationId, stockCount).entrySet()) {
                stockCountsByAllVariationIds.put(subEntry.getKey(), subEntry.getValue());
            }
        }

        return stockCountsByAllVariationIds;
    }

}
