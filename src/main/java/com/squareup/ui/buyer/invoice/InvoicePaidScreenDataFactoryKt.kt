/*
 * Helpers for the invoice-paid screen: isZero treats null money as zero, and sameCard matches
 * stored display details to a card by last four and brand.
 */
@file:JvmName("InvoicePaidScreenDataFactoryKt")

package com.squareup.ui.buyer.invoice

import com.squareup.card.CardBrands
import com.squareup.protos.client.bills.Cart
import com.squareup.protos.common.Money
import shadow.com.squareup.Card

fun isZero(money: Money?): Boolean = money == null || money.amount == 0L

fun sameCard(
  displayDetails: Cart.FeatureDetails.InstrumentDetails.DisplayDetails?,
  otherCard: Card
) = displayDetails != null &&
    displayDetails.last_four == otherCard.pan.unsafeUnmasked(4) &&
    CardBrands.toCardBrand(displayDetails.brand) == otherCard.brand
