/*
 * Contract returning screen keys for gift card activation and for a card's balance check under a
 * parent key; the companion object can stand in where neither is offered.
 */
package com.squareup.giftcardactivation

import com.squareup.protos.client.giftcards.GiftCard
import com.squareup.ui.main.RegisterTreeKey
import com.squareup.util.Objects

interface GiftCardActivationFlow {
  fun activationScreen(): RegisterTreeKey
  fun checkBalanceFor(
    giftCard: GiftCard,
    parentKey: RegisterTreeKey
  ): RegisterTreeKey

  /** Implementation whose every method throws [UnsupportedOperationException]. */
  companion object NOT_SUPPORTED : GiftCardActivationFlow by Objects.allMethodsThrowUnsupportedOperation()
}
