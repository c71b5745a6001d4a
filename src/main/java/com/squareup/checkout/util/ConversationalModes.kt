/*
 * Computes how many of a modifier to count from its conversational modes: EXTRA outranks NO and
 * ALLERGY, and for pricing a preselected modifier that was removed still counts as one.
 */
package com.squareup.checkout.util

import com.squareup.protos.client.bills.ModifierOptionLineItem.FeatureDetails.ConversationalMode
import com.squareup.protos.client.bills.ModifierOptionLineItem.FeatureDetails.ConversationalMode.Type.ALLERGY
import com.squareup.protos.client.bills.ModifierOptionLineItem.FeatureDetails.ConversationalMode.Type.EXTRA
import com.squareup.protos.client.bills.ModifierOptionLineItem.FeatureDetails.ConversationalMode.Type.NO

/**
 * Quantity of a modifier given the conversational modes applied to it.
 */
fun List<ConversationalMode>.modifierQuantityForModes(
    isPreselectedModifier: Boolean,
    isQuantityForPricing: Boolean
): Int {
  if (isEmpty()) {
    return 1
  }
  val modeTypes = map { it.type }
  return when {
    modeTypes.contains(EXTRA) -> when {
      // Example: a modifier that is not preselected gives 1 with EXTRA alone, but 2 with EXTRA
      // plus another mode.
      isPreselectedModifier || size > 1 -> 2
      else -> 1
    }
    modeTypes.contains(NO) || modeTypes.contains(ALLERGY) -> when {
      isPreselectedModifier && isQuantityForPricing -> 1
      else -> 0
    }
    else -> 1
  }
}
