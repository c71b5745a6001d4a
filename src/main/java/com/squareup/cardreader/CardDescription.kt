/*
 * Serializable record of a card's brand, last four digits and cardholder name.
 */
package com.squareup.cardreader

import kotlinx.serialization.Serializable
import shadow.com.squareup.Card

@Serializable
data class CardDescription(
  val brand: Card.Brand,
  val last4: String,
  val name: String
)
