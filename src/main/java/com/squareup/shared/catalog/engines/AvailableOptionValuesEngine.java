package com.squareup.shared.catalog.engines;

import com.google.j2objc.annotations.ObjectiveCName;
import com.google.j2objc.annotations.Weak;
import com.squareup.api.items.ItemOptionValueForItemVariation;
import com.squareup.shared.catalog.connectv2.models.CatalogItemOption;
import com.squareup.shared.catalog.connectv2.models.CatalogItemOptionValue;
import com.squareup.shared.catalog.models.CatalogItemVariation;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * AvailableOptionValuesEngine's job is to determine which {@link CatalogItemOptionValue}s in a
 * given item can be selected or de-selected with respect to the currently-selected
 * CatalogItemOptionValues and the provided CatalogItemVariations.
 *
 * To summarize:
 * Selectable ItemOptionValues can be toggled to a Selected state.
 * Selected ItemOptionValues can be toggled to an Selectable state.
 * Unselectable ItemOptionValues cannot be toggled from an Unselectable state. When
 * an ItemOptionValue is unselectable, it means that there are no ItemVariations that match the
 * selected ItemOptions.
 * Hidden ItemOptionValues can't be toggled from a Hidden state.
 */

@ObjectiveCName("CTGSharedAvailableOptionValuesEngine")
public class AvailableOptionValuesEngine {

    @Weak
    private AvailableOptionValuesEngineObserver observer;

    private final List<CatalogItemOption> itemOptions;
    private final List<CatalogItemVariation> variations;
    private final Map<String, String> optionValueIdsToOptionIds;
    private final Map<String, ItemOptionValueState> optionValueIdsToStates;
    private final Map<String, String> optionIdToSelectedOptionValueIds;

    public AvailableOptionValuesEngine(final List<CatalogItemOption> itemOptions,
            final List<CatalogItemVariation> variations) {
        // Rejects inconsistent input before any index or state is built.
        if (!validateItemOptionsAndVariations(itemOptions, variations)) {
            throw new RuntimeException("Item Options and Variations are not valid.");
        }
        this.itemOptions = itemOptions;
        this.variations = variations;
        this.optionValueIdsToOptionIds = new LinkedHashMap<>();
        this.optionValueIdsToStates = new LinkedHashMap<>();
        this.optionIdToSelectedOptionValueIds = new LinkedHashMap<>();

        // Create an index of item option value IDs to item option IDs. The validation here
        // ensures that they exist in the given variations.
        for (CatalogItemOption option : itemOptions) {
            for (CatalogItemOptionValue optionValue : option.getAllValues()) {
                optionValueIdsToOptionIds.put(optionValue.getUid(), option.getId());                
            }
        }

        // Initialize the availability (set all Item Option Values to Hidden, and set Item Option
        // Values in item variations to be Selectable).
        initializeItemOptionValueAvailability();

        // If there's only a single item variation, select the item option values on that variation
        // by default.
        selectOptionValuesForSingleVariation();
    }

    /**
     * Toggle the state of a selectable option value to Selected, and toggle the states of other
     * relevant option values.
     *
     * @param optionValueId The ID of the {@link CatalogItemOptionValue} to toggle to a Selected
     *                    state.
     */
    @ObjectiveCName("selectOptionValueWithID:")
    public void selectOptionValue(final String optionValueId) {
        validateOptionValueState(optionValueId, ItemOptionValueState.SELECTABLE);
        final String optionId = optionValueIdsToOptionIds.get(optionValueId);
        // Keyed by option ID, so at most one value per option is selected. Selecting a Selectable
        // sibling replaces the option's earlier pick.
        optionIdToSelectedOptionValueIds.put(optionId, optionValueId);
        updateItemOptionValueAvailability();
        notifyObserver();
    }

    /**
     * Toggle the state of a Selected option value to Selectable, and toggle the states of other
     * relevant option values.
     *
     * @param optionValueId The ID of the {@link CatalogItemOptionValue} to toggle to a Selectable
     *                    state.
     */
    @ObjectiveCName("deselectOptionValueWithID:")
    public void deselectOptionValue(final String optionValueId) {
        validateOptionValueState(optionValueId, ItemOptionValueState.SELECTED);
        final String optionId = optionValueIdsToOptionIds.get(optionValueId);
        // If this was the last selection, the update below resets every state.
        optionIdToSelectedOptionValueIds.remove(optionId);
        updateItemOptionValueAvailability();
        notifyObserver();
    }

    /**
     * Update the states of {@link CatalogItemOptionValue}s based on the provided
     * {@link ItemOptionValueForItemVariation}s. The provided variation must
     * exist in the initial set of variations given to this {@link AvailableOptionValuesEngine}
     * during construction.
     * @param variation The {@link CatalogItemVariation} whose
     * {@link CatalogItemOptionValue}s are to be selected.
     */
    @ObjectiveCName("selectVariation:")
    public void selectVariation(final CatalogItemVariation variation) {
        if (!variations.contains(variation)) {
            throw new IllegalArgumentException(
                    String.format("The provided variation %s was not found.", variation.toString()));
        }
        // The reset drops states left by earlier selections. The selection map is not cleared, but
        // validation makes every variation carry every option ID, so
        // selectOptionValuesForVariation overwrites every key.
        initializeItemOptionValueAvailability();
        selectOptionValuesForVariation(variation);
        updateItemOptionValueAvailability();
        notifyObserver();
    }

    /**
     * Set the engine's observer to be notified when state changes.
     * @param observer An {@link AvailableOptionValuesEngineObserver}.
     */
    @ObjectiveCName("setObserver:")
    public void setObserver(final AvailableOptionValuesEngineObserver observer) {
        this.observer = observer;
        // Notifies at once so a new observer gets the current states, including the constructor's
        // auto-selection for a single variation.
        notifyObserver();
    }

    /**
     * Unset the engine's observer when it no long needs to be notified of state changes.
     */
    public void unsetObserver() {
        observer = null;
    }

    /**
     * This passes only when each variation uses exactly the given option IDs (equal set size plus
     * containment), and only value IDs that belong to some given option. It does not check that a
     * value belongs to the option it is paired with. An empty variation list passes.
     */
    private boolean validateItemOptionsAndVariations(
            final List<CatalogItemOption> itemOptions,
            final List<CatalogItemVariation> variations) {
        // First validate that the variations' options are consistent.
        final Set<String> itemOptionIdSet = new LinkedHashSet<>();
        final Set<String> itemOptionValueIdSet = new LinkedHashSet<>();

        for (CatalogItemOption itemOption : itemOptions) {
            itemOptionIdSet.add(itemOption.getId());
            for (CatalogItemOptionValue itemOptionValue : itemOption.getAllValues()) {   
                itemOptionValueIdSet.add(itemOptionValue.getUid());
            }
        }

        for (CatalogItemVariation variation : variations) {
            final List<ItemOptionValueForItemVariation> itemOptionValues =
                    variation.getAllItemOptionValues();
            final Set<String> variationItemOptionIdSet = new LinkedHashSet<>();
            final Set<String> variationItemOptionValueIdSet = new LinkedHashSet<>();
            for (ItemOptionValueForItemVariation itemOptionValue : itemOptionValues) {
                variationItemOptionIdSet.add(itemOptionValue.item_option_id);
                variationItemOptionValueIdSet.add(itemOptionValue.item_option_value_id);
            }
            // Check whether the variations have the same item options as the provided options.
            if (variationItemOptionIdSet.size() != itemOptionIdSet.size() ||
                    !itemOptionIdSet.containsAll(variationItemOptionIdSet) ||
                    !itemOptionValueIdSet.containsAll(variationItemOptionValueIdSet)) {
                return false; // Found an inconsistency! Stop further processing and fail validation.
            }
        }
        return true;
    }

    private void validateOptionValueState(final String optionValueId,
            final ItemOptionValueState state) {
        // An ID the engine doesn't know has no state (null), so it fails here too.
        if (optionValueIdsToStates.get(optionValueId) != state) {
            throw new IllegalStateException("The option value must be " + state.name());
        }
    }

    private void initializeItemOptionValueAvailability() {
        // First, we begin by setting every option value as hidden.
        for (CatalogItemOption itemOption : itemOptions) {
            for (CatalogItemOptionValue itemOptionValue : itemOption.getAllValues()) {
                optionValueIdsToStates.put(
                        itemOptionValue.getUid(),
                        ItemOptionValueState.HIDDEN);
            }
        }
        // For each item variation, set each of its item option values as selectable
        // (overriding the initialized default of hidden).
        for (CatalogItemVariation variation : variations) {
            for (ItemOptionValueForItemVariation itemOptionValue :
                    variation.getAllItemOptionValues()) {
                optionValueIdsToStates.put(
                        itemOptionValue.item_option_value_id,
                        ItemOptionValueState.SELECTABLE);
            }            
        }
    }

    private void selectOptionValuesForSingleVariation() {
        // This runs before any observer can be set, so it neither recomputes nor notifies.
        // setObserver reports the result.
        if (variations.size() == 1) {
            // If there's only one variation, we can auto select its item options.
            selectOptionValuesForVariation(variations.get(0));
        }
    }

    private void selectOptionValuesForVariation(final CatalogItemVariation variation) {
        for (ItemOptionValueForItemVariation itemOptionValue : 
                variation.getAllItemOptionValues()) {
            optionValueIdsToStates.put(
                    itemOptionValue.item_option_value_id,
                    ItemOptionValueState.SELECTED);
            optionIdToSelectedOptionValueIds.put(
                    itemOptionValue.item_option_id,
                    itemOptionValue.item_option_value_id);
        }
    }

    /**
     * For each option, every value that is not Hidden is re-rated by asking whether any variation
     * fits the current selections once this value is swapped in for the option. Selections on the
     * other options stay fixed. The option's selected value is marked Selected without that test.
     * Hidden values never change here; only initializeItemOptionValueAvailability resets them.
     */
    private void updateItemOptionValueAvailability() {
        // When the last selection is removed, every value goes back to its initial Hidden or
        // Selectable state. This includes values that were marked Unselectable.
        if (optionIdToSelectedOptionValueIds.isEmpty()) {
            // If there are no option value selections, the available option values must be
            // reinitialized to default state.
            initializeItemOptionValueAvailability();
            return;
        }
        for (CatalogItemOption itemOption : itemOptions) {
            final String selectedOptionValueId = optionIdToSelectedOptionValueIds.get(itemOption.getId());
            // This copy is made once per option. Each value tested overwrites only this option's
            // key, so one candidate never leaks into the next test. Example: with Size=Large and
            // Color=Red selected, testing Size=Small looks for a Small/Red variation.
            final Map<String, String> overridedOptionIdToSelectedOptionValueIds =
            new LinkedHashMap<>(optionIdToSelectedOptionValueIds);
            for (CatalogItemOptionValue itemOptionValue : itemOption.getAllValues()) {
                if (itemOptionValue.getUid().equals(selectedOptionValueId)) {
                    optionValueIdsToStates.put(itemOptionValue.getUid(),
                            ItemOptionValueState.SELECTED);
                } else if (optionValueIdsToStates.get(itemOptionValue.getUid())
                        != ItemOptionValueState.HIDDEN) {
                    // We don't toggle any items that are already hidden. Look at every other
                    // option value in this item.
                    overridedOptionIdToSelectedOptionValueIds.put(itemOption.getId(),
                        itemOptionValue.getUid());
                    final boolean selectable = isSelectable(overridedOptionIdToSelectedOptionValueIds);
                    optionValueIdsToStates.put(itemOptionValue.getUid(),
                        selectable ? ItemOptionValueState.SELECTABLE : ItemOptionValueState.UNSELECTABLE);
                }
            }
        }
    }

    /**
     * A variation matches when each of its options is either unselected in the map or selected
     * with the same value, so unselected options act as wildcards. An empty variation list gives
     * false.
     */
    private boolean isSelectable(final Map<String, String> optionIdToSelectedOptionValueIds) {
        for (CatalogItemVariation variation : variations) {
            boolean matched = true;
            for (ItemOptionValueForItemVariation itemOptionValueForItemVariation :
                    variation.getAllItemOptionValues()) {
                final String optionValueId =
                        optionIdToSelectedOptionValueIds.get(itemOptionValueForItemVariation.item_option_id);
                if (optionValueId != null &&
                        !optionValueId.equals(itemOptionValueForItemVariation.item_option_value_id)) {
                    matched = false;
                    break;
                }                
            }
            if (matched) {
                return true;
            }
        }
        return false;
    }

    private void notifyObserver() {
        if (observer != null) {
            // Always notify the observer about changes to option value availability.
            observer.onUpdate(optionValueIdsToStates);
            // Reported on every notification while a full match exists, not only when the match
            // changes.
            final CatalogItemVariation selectedVariation = findSelectedVariation();
            if (selectedVariation != null) {
                // Notify the observer about the selected CatalogItemVariation if one has been selected.
                observer.onVariationSelected(selectedVariation);
            }
        }
    }

    /**
     * Finds the variation whose item options all match the option-value pairs selected.
     * @returns the selected variation if all options are selected and one is found to match.
     */
    private CatalogItemVariation findSelectedVariation() {
        // Returns null until every option has a selection. A variation matches when all of its
        // value IDs are among the selected ones. The first match in list order is returned.
        if (optionIdToSelectedOptionValueIds.size() != itemOptions.size()) {
            // There are item options that have yet to be selected.
            return null;
        }
        final Set<String> selectedOptionValuesIdSet =
                new LinkedHashSet<>(optionIdToSelectedOptionValueIds.values());
        // Compare each variation with the selected option value IDs.
        for (CatalogItemVariation variation : variations) {
            boolean matched = true;
            for (ItemOptionValueForItemVariation itemOptionValueForItemVariation : 
                    variation.getAllItemOptionValues()) {
                if (!selectedOptionValuesIdSet.contains(
                        itemOptionValueForItemVariation.item_option_value_id)) {
                    matched = false;
                    break;
                }    
            }
            if (matched) {
                return variation;
            }
        }
        // Shouldn't happen by design, since the validation of the provided itemOptions and
        // variations guarantee that all selected option values will have a matching variation.
        throw new IllegalStateException("All item options are selected, but no matching variation " +
                "is found. Selected option values: " + selectedOptionValuesIdSet + " variations: "
                + variations);
    }
}
