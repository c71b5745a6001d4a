/*
 * Turns a list of cart items into modifier-usage analytics events. logModifiers runs four
 * independent loggers, and each sends at most one event. Pre-selected and hidden-modifier counts
 * come straight from the cart items. Min/max and skip-screen counts need catalog data:
 * cogs.execute runs a lookup lambda that builds a map keyed by cart item, then hands the result to
 * a doLog method that totals it. Every count is weighted by the item's quantity as passed through
 * asIntOr1, and an event is sent only when its count is above zero.
 */
package com.squareup.log.advancedmodifiers;

import androidx.annotation.VisibleForTesting;

import com.squareup.analytics.Analytics;
import com.squareup.checkout.CartItem;
import com.squareup.cogs.Cogs;
import com.squareup.settings.server.AccountStatusSettings;
import com.squareup.shared.catalog.Catalog;
import com.squareup.shared.catalog.models.CatalogItem;
import com.squareup.shared.catalog.models.CatalogItemItemModifierListMembership;
import com.squareup.shared.catalog.models.ItemModifierOverride;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.inject.Inject;

import static com.squareup.util.BigDecimals.asIntOr1;

/**
 * Logs detailed modifier metrics.
 */
public class AdvancedModifierLogger {
  private final AccountStatusSettings settings;
  private final Cogs cogs;
  private final Analytics analytics;

  @Inject AdvancedModifierLogger(AccountStatusSettings settings, Cogs cogs, Analytics analytics) {
    this.settings = settings;
    this.cogs = cogs;
    this.analytics = analytics;
  }

  /**
   * Keeps the items whose isInteresting() is true, in their original order. An empty input gives
   * an empty list. logModifiers does not call this, so callers filter before logging if they need
   * to.
   */
  public static List<CartItem> interestingItems(List<CartItem> rawItems) {
    List<CartItem> interestingItems = new ArrayList<>();
    for (CartItem item : rawItems) {
      if (item.isInteresting()) {
        interestingItems.add(item);
      }
    }
    return interestingItems;
  }

  /**
   * Returns true at the first override with a positive minimum. An empty map returns false.
   */
  @VisibleForTesting static boolean hasMinModifierRequirement(
      Map<String, ItemModifierOverride> modifierIdToOverride) {
    Collection<ItemModifierOverride> overrides = modifierIdToOverride.values();
    for (ItemModifierOverride override : overrides) {
      if (override.minSelectedModifiers > 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * Mirrors hasMinModifierRequirement but checks the maximum instead.
   */
  @VisibleForTesting static boolean hasMaxModifierLimit(
      Map<String, ItemModifierOverride> modifierIdToOverride) {
    Collection<ItemModifierOverride> overrides = modifierIdToOverride.values();
    for (ItemModifierOverride override : overrides) {
      if (override.maxSelectedModifiers > 0) {
        return true;
      }
    }
    return false;
  }

  public void logModifiers(List<CartItem> items) {
    logPreSelectedModifiers(items);
    logMinMaxModifiers(items);
    logSkipModifierDetailScreen(items);
    logHideModifiersFromCustomer(items);
  }

  /**
   * Example: an item of quantity 2 with 3 pre-selected modifiers adds 2 to the simple count and 6
   * to the advanced count. Items with no pre-selected modifiers add nothing to either count.
   */
  @VisibleForTesting void logPreSelectedModifiers(List<CartItem> items) {
    int numSimpleModifiersPreSelected = 0;
    int numAdvancedModifiersPreSelected = 0;
    for (CartItem item : items) {
      int quantity = asIntOr1(item.quantity);

      int totalNumPreSelected = quantity * item.preSelectedModifierCountForSelectedModifiers();
      if (totalNumPreSelected > 0) {
        numSimpleModifiersPreSelected += quantity;
        numAdvancedModifiersPreSelected += totalNumPreSelected;
      }
    }
    if (numSimpleModifiersPreSelected > 0) {
      analytics.logEvent(new PreSelectedModifierUsedEvent(numSimpleModifiersPreSelected,
          numAdvancedModifiersPreSelected));
    }
  }

  @VisibleForTesting void logMinMaxModifiers(List<CartItem> items) {
    // The first lambda does the catalog lookup and the second consumes its result.
    cogs.execute(catalog -> allOverrides(catalog, items), result -> {
      doLogMinMaxModifiers(result.get());
    });
  }

  @VisibleForTesting void logSkipModifierDetailScreen(List<CartItem> items) {
    if (!settings.isSkipModifierDetailScreenEnabled()) {
      return;
    }

    // Skipped entirely when the setting is off, so the catalog is not queried.
    cogs.execute(catalog -> skipMap(catalog, items), result -> {
      doLogSkipModifierDetailScreen(result.get());
    });
  }

  @VisibleForTesting void logHideModifiersFromCustomer(List<CartItem> items) {
    if (!settings.isHideModifiersOnReceiptsEnabled()) {
      return;
    }

    int numItemsWithHiddenModifiers = 0;
    for (CartItem item : items) {
      if (item.hasHiddenModifier()) {
        numItemsWithHiddenModifiers += asIntOr1(item.quantity);
      }
    }

    if (numItemsWithHiddenModifiers > 0) {
      analytics.logEvent(new HideModifierFromCustomerEvent(numItemsWithHiddenModifiers));
    }
  }

  /**
   * Items without an itemId get no entry. An item whose memberships are all disabled or not
   * advanced still gets an empty map, and that map counts toward neither min nor max. The
   * LinkedHashMap keeps cart order. If two memberships share a modifier list ID, the later one
   * overwrites the earlier.
   */
  @VisibleForTesting
  Map<CartItem, Map<String, ItemModifierOverride>> allOverrides(Catalog.Local catalog,
      List<CartItem> currentTransactionModifiers) {
    Map<CartItem, Map<String, ItemModifierOverride>> local = new LinkedHashMap<>();
    for (CartItem cartItem : currentTransactionModifiers) {
      // Only items with a catalog ID can be looked up.
      if (cartItem.itemId != null) {
        Map<String, ItemModifierOverride> modifierIdToOverride = new LinkedHashMap<>();
        List<CatalogItemItemModifierListMembership> memberships = catalog.findItemModifierMemberships(cartItem.itemId);
        for (CatalogItemItemModifierListMembership membership : memberships) {
          if (!membership.isEnabled() || !membership.isAdvancedModifierEnabled()) {
            continue;
          }
          modifierIdToOverride.put(membership.getModifierListId(), membership.getItemModifierOverride());
        }
        local.put(cartItem, modifierIdToOverride);
      }
    }
    return local;
  }

  @VisibleForTesting
  void doLogMinMaxModifiers(Map<CartItem, Map<String, ItemModifierOverride>> background) {
    // A null result from the lookup logs nothing.
    if (background != null) {
      int numSimpleMinPreSelected = 0;
      int numSimpleMaxPreSelected = 0;

      Set<Entry<CartItem, Map<String, ItemModifierOverride>>> entries = background.entrySet();
      for (Entry<CartItem, Map<String, ItemModifierOverride>> entry : entries) {
        Map<String, ItemModifierOverride> modifierIdToOverride = entry.getValue();
        int quantity = asIntOr1(entry.getKey().quantity);
        // An item can count toward both totals. Example: quantity 3 with min 1 and max 0 adds 3 to
        // min and 0 to max.
        if (hasMinModifierRequirement(modifierIdToOverride)) {
          numSimpleMinPreSelected += quantity;
        }
        if (hasMaxModifierLimit(modifierIdToOverride)) {
          numSimpleMaxPreSelected += quantity;
        }
      }
      if (numSimpleMinPreSelected > 0 || numSimpleMaxPreSelected > 0) {
        analytics.logEvent(
            new MinMaxModifierUsedEvent(numSimpleMinPreSelected, numSimpleMaxPreSelected));
      }
    }
  }

  @VisibleForTesting Map<CartItem, Boolean> skipMap(Catalog.Local catalog,
      List<CartItem> cartItems) {
    Map<CartItem, Boolean> local = new LinkedHashMap<>();
    for (CartItem cartItem : cartItems) {
      if (cartItem.itemId != null) {
        CatalogItem item = catalog.findByIdOrNull(CatalogItem.class, cartItem.itemId);
        // A catalog item that is not found counts as not skipping, so every stored value is
        // non-null and safe to unbox in doLogSkipModifierDetailScreen.
        local.put(cartItem,  item != null && item.skipsModifierScreen());
      }
    }
    return local;
  }

  @VisibleForTesting void doLogSkipModifierDetailScreen(Map<CartItem, Boolean> background) {
    if (background != null) {
      int skipModalCount = 0;
      Set<Entry<CartItem, Boolean>> skipSet = background.entrySet();
      for (Entry<CartItem, Boolean> entry : skipSet) {
        Boolean skip = entry.getValue();
        int quantity = asIntOr1(entry.getKey().quantity);
        if (skip) {
          skipModalCount += quantity;
        }
      }
      if (skipModalCount > 0) {
        analytics.logEvent(new SkipItemModalEvent(skipModalCount));
      }
    }
  }
}
