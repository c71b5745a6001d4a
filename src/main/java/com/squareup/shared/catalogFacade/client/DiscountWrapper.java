/*
 * Exposes a catalog discount through DiscountFacade. Its two money fields are converted to
 * MonetaryAmount, and the percentage fields are passed through unchanged.
 */
package com.squareup.shared.catalogFacade.client;

import com.squareup.protos.common.Money;
import com.squareup.shared.cart.models.MonetaryAmount;
import com.squareup.shared.catalog.models.CatalogDiscount;
import com.squareup.shared.catalogFacade.models.DiscountFacade;

import java.util.Currency;

public class DiscountWrapper implements DiscountFacade {
	
	private final CatalogDiscount catalogDiscount;

	public DiscountWrapper(CatalogDiscount catalogDiscount) {
		this.catalogDiscount = catalogDiscount;
	}
	
	@Override
	public MonetaryAmount getAmount() {
		// An unset amount gives null. A set amount with no currency code gives a MonetaryAmount
		// with a null currency. Otherwise the code's enum name is looked up as an ISO 4217 code,
		// for example USD, and Currency.getInstance throws IllegalArgumentException for a name it
		// does not know.
		Money amount = catalogDiscount.getAmount();

		if (amount == null) {
			return null;
		}
		
		Currency cu = null;
		if (amount.currency_code != null) {
			cu = Currency.getInstance(amount.currency_code.name());
		}
		
		return new MonetaryAmount(amount.amount, cu);
	}

	@Override
	public MonetaryAmount getMaximumAmount() {
		// Follows the same null and currency rules as getAmount.
		Money maximumAmount = catalogDiscount.getMaximumAmount();

		if (maximumAmount == null) {
			return null;
		}
		
		Currency cu = null;
		if (maximumAmount.currency_code != null) {
			cu = Currency.getInstance(maximumAmount.currency_code.name());
		}
		
		return new MonetaryAmount(maximumAmount.amount, cu);
	}

	@Override
	public String getPercentage() {
		 return catalogDiscount.getPercentage(); 
	}

	@Override
	public boolean isPercentageDiscount() {
		return catalogDiscount.isPercentageDiscount();
	}

}
