/*
 * Defines the view of the catalog that pricing and tax code reads through. A caller wraps its read
 * work in a CatalogTaskFacade and hands it to execute with a CatalogCallback. The task's perform
 * method then receives a Local, whose queries return facade models rather than catalog models. Id
 * lookups return maps keyed by object id. The ObjectiveCName annotations fix the names these types
 * and methods carry in Objective-C.
 */
package com.squareup.shared.catalogFacade;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.shared.catalog.CatalogCallback;
import com.squareup.shared.catalogFacade.models.DiscountFacade;
import com.squareup.shared.catalogFacade.models.PricingRuleFacade;
import com.squareup.shared.catalogFacade.models.ProductSetFacade;
import com.squareup.shared.catalogFacade.models.TaxFacade;
import com.squareup.shared.catalogFacade.models.TaxRuleFacade;
import com.squareup.shared.catalogFacade.models.TimePeriodFacade;

import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

@ObjectiveCName("PECatalogFacade")
public interface CatalogFacade {

	/**
	 * Read-only queries available to a task while perform runs; CatalogWrapper builds a new one
	 * for every execute call.
	 */
	interface Local {

		@ObjectiveCName("findDiscountsByIds")
		Map<String, DiscountFacade> findDiscountsByIds(Set<String> ids); 
		
		@ObjectiveCName("findPricingRulesByIds")
		Map<String, PricingRuleFacade> findPricingRulesByIds(Set<String> ids);
		
		@ObjectiveCName("findProductSetsByIds")
		Map<String, ProductSetFacade> findProductSetsByIds(Set<String> ids);
			
		@ObjectiveCName("findTimePeriodsByIds")
		Map<String, TimePeriodFacade> findTimePeriodsByIds(Set<String> ids);
		
		/**
		 * The two findActivePricingRules overloads get different Objective-C names because
		 * Objective-C cannot tell methods apart by parameter types alone.
		 */
		@ObjectiveCName("findActivePricingRulesWithZone:andStart:andEnd:")
		Set<PricingRuleFacade> findActivePricingRules(TimeZone timeZone, Date start, Date end);
		
		@ObjectiveCName("findActivePricingRulesWithZone:andStart:andEnd:andProductIds:")
		Set<PricingRuleFacade> findActivePricingRules(TimeZone timeZone, Date start, Date end, Set<String> orderProductIds);
		
		@ObjectiveCName("readAllProductSets")
		Map<String, ProductSetFacade> readAllProductSets();
		
		@ObjectiveCName("readAllTaxes")
		Set<TaxFacade> readAllTaxes();
		
		@ObjectiveCName("readAllTaxRules")
		Set<TaxRuleFacade> readAllTaxRules();
		
		/**
		 * Maps each tax id to the product ids that tax covers; the client implementation leaves
		 * out taxes that cover no products.
		 */
		@ObjectiveCName("findProductsForTaxes")
		Map<String, Set<String>> findProductsForTaxes(Set<TaxFacade> taxes); 
		
	}
   
	<T> void execute(CatalogTaskFacade<T> task, CatalogCallback<T> callback);
}
