package com.squareup.redeemrewardsapi

import com.squareup.container.ContainerTreeKey
import com.squareup.util.Objects

/**
 * Provides the screen that the RedeemRewardsFlow starts with and its redeem points screen.
 */
@Deprecated("LOYALTY-4377 Use RedeemRewardWorkflow if possible")
interface RedeemRewardsFlow {
  val firstScreen: ContainerTreeKey
  val redeemPointsScreen: ContainerTreeKey

  /**
   * Every member is delegated to the object that Objects.allMethodsThrowUnsupportedOperation
   * returns for this interface.
   */
  object NotSupported : RedeemRewardsFlow by Objects.allMethodsThrowUnsupportedOperation(
      RedeemRewardsFlow::class.java, null
  );
}
