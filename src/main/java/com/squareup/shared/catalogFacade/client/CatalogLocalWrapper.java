/*
 * Adapts a Catalog.Local to CatalogFacade.Local. Each query reads catalog model objects through
 * the wrapped view and wraps each one in the matching facade wrapper, so callers never see catalog
 * models. The id lookups return HashMaps keyed by the catalog's own map keys, while the read-all
 * methods use linked collections that keep the catalog's list order. findProductsForTaxes joins
 * direct item memberships with product sets, expanding nested sets through
 * addProductSetToProductsForTax.
 */
package com.squareup.shared.catalogFacade.client;

import com.squareup.shared.catalog.Catalog;
import com.squareup.shared.catalog.models.CatalogDiscount;
import com.squareup.shared.catalog.models.CatalogItemFeeMembership;
import com.squareup.shared.catalog.models.CatalogPricingRule;
import com.squareup.shared.catalog.models.CatalogProductSet;
import com.squareup.shared.catalog.models.CatalogTax;
import com.squareup.shared.catalog.models.CatalogTaxRule;
import com.squareup.shared.catalog.models.CatalogTimePeriod;
import com.squareup.shared.catalog.synthetictables.PricingRuleLookupTableReader;
import com.squareup.shared.catalogFacade.CatalogFacade;
import com.squareup.shared.catalogFacade.models.DiscountFacade;
import com.squareup.shared.catalogFacade.models.ObjectIdFacade;
import com.squareup.shared.catalogFacade.models.PricingRuleFacade;
import com.squareup.shared.catalogFacade.models.ProductSetFacade;
import com.squareup.shared.catalogFacade.models.TaxFacade;
import com.squareup.shared.catalogFacade.models.TaxRuleFacade;
import com.squareup.shared.catalogFacade.models.TimePeriodFacade;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class CatalogLocalWrapper implements CatalogFacade.Local {
	
	/**
	 * Wrapped local view that every query in this class goes through.
	 */
	private Catalog.Local catalogLocal;
	
	public CatalogLocalWrapper(Catalog.Local catalogLocal) {
		this.catalogLocal = catalogLocal;
	}

	@Override
	public Set<PricingRuleFacade> findActivePricingRules(TimeZone timeZone, Date start, Date end) {
		// Rule ids active over the window come from the pricing-rule lookup synthetic table. They
		// are copied into a set, which drops repeats, before the rules are fetched by id.
		PricingRuleLookupTableReader lookupTableReader = catalogLocal.getSyntheticTableReader(PricingRuleLookupTableReader.class);
		HashSet<String> prIds = new HashSet<String>(lookupTableReader.activeRuleIdsForRange(timeZone, start, end));
		Map<String, CatalogPricingRule> pricingRules = catalogLocal.findObjectsByIds(CatalogPricingRule.class, prIds);
		
		Set<PricingRuleFacade> ruleFacades = new HashSet<PricingRuleFacade>();
		for (CatalogPricingRule pr : pricingRules.values()) {
			PricingRuleWrapper wrapper = new PricingRuleWrapper(pr);
			// Only AUTOMATIC rules are returned; rules that are active in the range but use any
			// other mode are dropped here.
			if (wrapper.getApplicationMode() == PricingRuleFacade.ApplicationMode.AUTOMATIC) {
				ruleFacades.add(wrapper);
			}
		}
		return ruleFacades;
	}
	
	@Override
	public Set<PricingRuleFacade> findActivePricingRules(TimeZone timeZone, Date start, Date end, Set<String> orderProductIds) {
		// Callers of this overload get UnsupportedOperationException; only the three-argument form
		// is served by this class.
		throw new UnsupportedOperationException();
	}

	@Override
	public Map<String, ProductSetFacade> readAllProductSets() {
		List<CatalogProductSet> productSetList = catalogLocal.readAllProductSets();
		
		// LinkedHashMap keeps the catalog's list order; if an id repeats, its later set replaces
		// the value but keeps the first position.
		Map<String, ProductSetFacade> productSets = new LinkedHashMap<String, ProductSetFacade>();
		for (CatalogProductSet productSet : productSetList) {
			ProductSetWrapper productSetWrapper = new ProductSetWrapper(productSet);
			productSets.put(productSet.getId(), productSetWrapper);
		}
		
		return productSets;
	}

	@Override
	public Map<String, DiscountFacade> findDiscountsByIds(Set<String> ids) {
		// Result keys are copied from the catalog's map, so whatever that map does with unknown
		// ids carries through unchanged; the three lookups below follow the same pattern.
		Map<String, CatalogDiscount> discountsMap = catalogLocal.findObjectsByIds(CatalogDiscount.class, ids);
		Map<String, DiscountFacade> result = new HashMap<String, DiscountFacade>();
		for (Map.Entry<String, CatalogDiscount> e : discountsMap.entrySet()) {
			DiscountFacade discountFacade = new DiscountWrapper(e.getValue());
			result.put(e.getKey(), discountFacade);
		}
		return result;
	}

	@Override
	public Map<String, PricingRuleFacade> findPricingRulesByIds(Set<String> ids) {
		Map<String, CatalogPricingRule> pricingRulesMap = catalogLocal.findObjectsByIds(CatalogPricingRule.class, ids);
		Map<String, PricingRuleFacade> result = new HashMap<String, PricingRuleFacade>();
		for (Map.Entry<String, CatalogPricingRule> e : pricingRulesMap.entrySet()) {
			PricingRuleFacade pricingRuleFacade = new PricingRuleWrapper(e.getValue());
			result.put(e.getKey(), pricingRuleFacade);
		}
		return result;
	}

	@Override
	public Map<String, ProductSetFacade> findProductSetsByIds(Set<String> ids) {
		Map<String, CatalogProductSet> productSetsMap = catalogLocal.findObjectsByIds(CatalogProductSet.class, ids);
		Map<String, ProductSetFacade> result = new HashMap<String, ProductSetFacade>();
		for (Map.Entry<String, CatalogProductSet> e : productSetsMap.entrySet()) {
			ProductSetFacade productSetFacade = new ProductSetWrapper(e.getValue());
			result.put(e.getKey(), productSetFacade);
		}
		return result;
	}

	@Override
	public Map<String, TimePeriodFacade> findTimePeriodsByIds(Set<String> ids) {
		Map<String, CatalogTimePeriod> timePeriodsMap = catalogLocal.findObjectsByIds(CatalogTimePeriod.class, ids);
		Map<String, TimePeriodFacade> result = new HashMap<String, TimePeriodFacade>();
		for (Map.Entry<String, CatalogTimePeriod> e : timePeriodsMap.entrySet()) {
			TimePeriodFacade timePeriodFacade = new TimePeriodWrapper(e.getValue());
			result.put(e.getKey(), timePeriodFacade);
		}
		return result;
	}

	@Override
	public Set<TaxFacade> readAllTaxes() {
		List<CatalogTax> taxes = catalogLocal.readAllTaxes();
		Set<TaxFacade> taxFacades = new LinkedHashSet<TaxFacade>();
		
		for (CatalogTax tax : taxes) {
			// Disabled taxes are skipped. TaxWrapper keeps Object's equals and each wrapper is
			// new, so the set gets one entry per enabled tax, in list order.
			if (tax.isEnabled()) {
				taxFacades.add(new TaxWrapper(tax));
			}
		}
		return taxFacades;
	}

	@Override
	public Map<String, Set<String>> findProductsForTaxes(Set<TaxFacade> taxes) {
		Map<String, Set<String>> taxProductMap = new LinkedHashMap<String, Set<String>>();
		// All product sets are read once up front, so the recursive expansion for every tax uses
		// this one map and queries nothing further.
		Map<String, ProductSetFacade> allMap = readAllProductSets();
		
		for (TaxFacade tax : taxes) {
			String taxId = tax.getId();
			
			// Items linked to the tax by a fee membership are the first source of product ids.
			List<CatalogItemFeeMembership> itemMemberships = catalogLocal.findItemFeeMembershipsForTax(taxId);
			Set<String> productForTaxList = new LinkedHashSet<String>();
			for (CatalogItemFeeMembership itemMembership : itemMemberships) {
				productForTaxList.add(itemMembership.getItemId());
			}
			
			String productSetId = tax.getProductSetId();
			// A null or unknown product set id skips expansion, so the tax then covers only its
			// membership items.
			if (allMap.containsKey(productSetId)) {
				ProductSetFacade productSet = allMap.get(productSetId);
				addProductSetToProductsForTax(productSet, productForTaxList, allMap);
			}
			
			// Taxes with no products get no key at all, so callers must treat a missing key as
			// empty. Example: tax T has membership item A, its set S lists item B and set S2, and
			// S2 lists item C; T then maps to {A, B, C}.
			if (!productForTaxList.isEmpty()) {
				taxProductMap.put(taxId, productForTaxList);
			}
		}
		return taxProductMap;
	}
	
	/**
	 * Walks productsAny: an id naming a known product set is expanded recursively, and any other
	 * id is added as a product id. Repeats collapse because the target is a set.
	 */
	private void addProductSetToProductsForTax(ProductSetFacade productSet, Set<String> productForTaxList, Map<String, ProductSetFacade> allMap) {
		for (ObjectIdFacade objectId : productSet.getProductsAny()) {
			String productSetId = objectId.getId();
			if (allMap.containsKey(productSetId)) {
				ProductSetFacade childProductSet = allMap.get(productSetId);
				addProductSetToProductsForTax(childProductSet, productForTaxList, allMap);
			} else {
				productForTaxList.add(productSetId);
			}
		}
	}

	@Override
	public Set<TaxRuleFacade> readAllTaxRules() {
		List<CatalogTaxRule> taxRules = catalogLocal.readAllTaxRules();
		// Unlike readAllTaxes, every tax rule is kept with no enabled filter, in catalog list
		// order.
		Set<TaxRuleFacade> taxRuleFacades = new LinkedHashSet<TaxRuleFacade>();
		for (CatalogTaxRule taxRule : taxRules) {
			taxRuleFacades.add(new TaxRuleWrapper(taxRule));
		}
		return taxRuleFacades;
	}
}
