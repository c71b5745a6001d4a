/*
 * Read-only PricingRuleFacade view of a catalog pricing rule. The ids, name, validity strings and
 * limit come straight from the rule. The four enum getters map each catalog enum to the facade
 * enum constant of the same name.
 */
package com.squareup.shared.catalogFacade.client;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.shared.catalog.models.CatalogPricingRule;
import com.squareup.shared.catalogFacade.models.PricingRuleFacade;

import java.util.List;

@ObjectiveCName("PEPricingRuleWrapper")
public class PricingRuleWrapper implements PricingRuleFacade {
	
	private CatalogPricingRule rule;
	
	public PricingRuleWrapper(CatalogPricingRule rule) {
		this.rule = rule;
	}
	
	@Override
	public String getApplyOrMatchProductSetId() {
		return rule.getApplyOrMatchProductSetId();
	}

	@Override
	public String getApplyProductSetId() {
		return rule.getApplyProductSetId();
	}

	@Override
	public String getDiscountId() {
		return rule.getDiscountId();
	}

	@Override
	public String getExcludeProductSetId() {
		return rule.getExcludeProductSetId();
	}

	@Override
	public String getId() {
		return rule.getId();
	}

	@Override
	public String getMatchProductSetId() {
		return rule.getMatchProductSetId();
	}

	@Override
	public String getName() {
		return rule.getName();
	}

	@Override
	public Stackable getStackable() {
		// valueOf matches by name, so the constant names in both enums must stay in step. A name
		// missing from the facade enum throws IllegalArgumentException, and a null catalog value
		// throws NullPointerException.
		return Stackable.valueOf(rule.getStackable().name());
	}

	@Override
	public String getValidFrom() {
		return rule.getValidFrom();
	}

	@Override
	public List<String> getValidity() {
		return rule.getValidity();
	}

	@Override
	public String getValidUntil() {
		return rule.getValidUntil();
	}

	@Override
	public ExcludeStrategy getExcludeStrategy() {
		return ExcludeStrategy.valueOf(rule.getExcludeStrategy().name());
	}

	@Override
	public ApplicationMode getApplicationMode() {
		// For example, catalog AUTOMATIC maps to facade AUTOMATIC, which is the one mode
		// findActivePricingRules keeps.
		return ApplicationMode.valueOf(rule.getApplicationMode().name());
	}

	@Override
	public DiscountTargetScope getDiscountTargetScope() {
		return DiscountTargetScope.valueOf(rule.getDiscountTargetScope().name());
	}

	@Override
	public int getMaxApplicationsPerAttachment() {
		return rule.getMaxApplicationsPerAttachment();
	}

}
