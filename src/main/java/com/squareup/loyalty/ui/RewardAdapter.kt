/*
 * Converts a reward tier between the client loyalty proto and the account-status type, copying
 * only the coupon definition token, name and points through each type's builder.
 */
package com.squareup.loyalty.ui

import com.squareup.protos.client.loyalty.RewardTier
import com.squareup.server.account.status.RewardTier as CardcrawlerRewardTier

fun CardcrawlerRewardTier.toRewardTier(): RewardTier {
  return RewardTier.Builder()
      .coupon_definition_token(this.coupon_definition_token)
      .name(this.name)
      .points(this.points)
      .build()
}

fun RewardTier.toRewardTier(): CardcrawlerRewardTier {
  return CardcrawlerRewardTier.Builder()
      .coupon_definition_token(this.coupon_definition_token)
      .name(this.name)
      .points(this.points)
      .build()
}
