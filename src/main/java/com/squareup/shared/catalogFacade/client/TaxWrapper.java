/*
 * TaxFacade view of a catalog tax; findProductsForTaxes expands the product set id it reports into
 * product ids.
 */
package com.squareup.shared.catalogFacade.client;

import com.squareup.shared.catalog.models.CatalogTax;
import com.squareup.shared.catalogFacade.models.TaxFacade;

public class TaxWrapper implements TaxFacade {
	
	private CatalogTax catalogTax;
	
	public TaxWrapper(CatalogTax catalogTax) {
		this.catalogTax = catalogTax;
	}

	@Override
	public String getId() {
		return catalogTax.getId();
	}

	@Override
	public String getName() {
		return catalogTax.getName();
	}

	@Override
	public String getProductSetId() {
		return catalogTax.getAppliesToProductSet();
	}

	@Override
	public boolean applyToCustomAmount() {
		// Reads the catalog's custom-type flag for iOS.
		return catalogTax.appliesForCustomTypesOnIOS();
	}

}
