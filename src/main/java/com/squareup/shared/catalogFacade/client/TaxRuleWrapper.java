/*
 * TaxRuleFacade view of a catalog tax rule. Tax ids and dining option ids are rebuilt into new
 * ordered sets on every call. The three money limits become MonetaryAmount, or null when unset.
 * getIsPriceDependent reports whether any of those limits is set.
 */
package com.squareup.shared.catalogFacade.client;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.api.items.ObjectFilter;
import com.squareup.protos.common.Money;
import com.squareup.shared.cart.models.MonetaryAmount;
import com.squareup.shared.catalog.models.CatalogTaxRule;
import com.squareup.shared.catalogFacade.models.TaxRuleFacade;

import java.util.Currency;
import java.util.LinkedHashSet;
import java.util.Set;

import shadow.com.squareup.api.sync.ObjectId;

@ObjectiveCName("PETaxRuleWrapper")
public class TaxRuleWrapper implements TaxRuleFacade {
	
	private CatalogTaxRule rule;
	
	public TaxRuleWrapper(CatalogTaxRule rule) {
		this.rule = rule;
	}
	
	@Override
	public String getId() {
		return rule.getId();
	}

	@Override
	public Set<String> getTaxIds() {
		// Ids are read in the order of the tax set configuration's tax list, and repeats collapse.
		// The fresh set means that changes a caller makes to it do not reach the rule.
		Set<String> taxIds = new LinkedHashSet<String>();
		for (ObjectId taxObjectId : rule.getTaxSetConfiguration().tax) {
			taxIds.add(taxObjectId.id);
		}
		return taxIds;
	}

	@Override
	public Set<String> getDiningOptions() {
		// Copied into a new LinkedHashSet, which keeps the rule's order and drops repeated ids.
		return new LinkedHashSet<String>(rule.getDiningOptionIds());
	}

	@Override
	public MonetaryAmount getMaxTotalAmount() {
		// An unset limit gives null, and a limit without a currency code gives a null currency.
		// The two price limits below follow the same rules.
		Money maxTotalAmount = rule.getMaxTotalAmount();
		
		if (maxTotalAmount == null) {
			return null;
		}
		
		Currency cu = null;
		if (maxTotalAmount.currency_code != null) {
			cu = Currency.getInstance(maxTotalAmount.currency_code.name());
		}
		
		return new MonetaryAmount(maxTotalAmount.amount, cu);
	}

	@Override
	public MonetaryAmount getMaxItemPrice() {
		Money maxItemPrice = rule.getMaxItemPrice();
		if (maxItemPrice == null) {
			return null;
		}
		
		Currency cu = null;
		if (maxItemPrice.currency_code != null) {
			cu = Currency.getInstance(maxItemPrice.currency_code.name());
		}
		
		return new MonetaryAmount(maxItemPrice.amount, cu);
		
	}

	@Override
	public MonetaryAmount getMinItemPrice() {
		Money minItemPrice = rule.getMinItemPrice();
		if (minItemPrice == null) {
			return null;
		}
		
		Currency cu = null;
		if (minItemPrice.currency_code != null) {
			cu = Currency.getInstance(minItemPrice.currency_code.name());
		}
		
		return new MonetaryAmount(minItemPrice.amount, cu);
	}

	@Override
	public boolean isAllTaxes() {
		// True only when the configuration's filter equals ObjectFilter.ALL, whatever ids
		// getTaxIds returns.
		return rule.getTaxSetConfiguration().filter.equals(ObjectFilter.ALL);
	}

	@Override
	public String getExemptProductSetId() {
		return rule.getExemptProductSetId();
	}

	@Override
	public boolean getIsPriceDependent() {
		// Example: a rule with only a minimum item price gives true, and a rule with none of the
		// three limits gives false.
		return rule.getMaxTotalAmount() != null || rule.getMaxItemPrice() != null || rule.getMinItemPrice() != null;
	}

}
