package com.squareup.settings.server

import com.squareup.server.account.status.AccountStatusResponse

class Subscriptions(private val response: AccountStatusResponse) {
  /**
   * Returns whether the account has an active Restaurants plan.
   */
  fun hasRestaurantSubscription(): Boolean =
    hasSubscriptionInState(RST_PRODUCT_KEY, ACTIVE_SUBSCRIPTION_STATES)

  /**
   * Returns whether the account has an active Restaurants plan, or has had one in the past.
   */
  fun hasOrHadRestaurantsSubscription(): Boolean =
    hasSubscriptionInState(RST_PRODUCT_KEY, ALL_SUBSCRIPTION_STATES)

  /**
   * Returns whether the account has an active Restaurants Pro plan.
   */
  fun hasRestaurantsProSubscription(): Boolean =
    response.has_restaurants_pro_subscription == true

  /**
   * Returns whether the account has an active retail plan.
   */
  fun hasRetailSubscription(): Boolean =
    hasSubscriptionInState(RTL_PRODUCT_KEY, ACTIVE_SUBSCRIPTION_STATES)

  /**
   * Returns whether the account has an active retail plan, or has had one in the past.
   */
  fun hasOrHadRetailSubscription(): Boolean =
    hasSubscriptionInState(RTL_PRODUCT_KEY, ALL_SUBSCRIPTION_STATES)

  /**
   * Returns whether the account has an active Employee Management plan.
   */
  fun hasActiveEmployeeManagementSubscription(): Boolean =
    hasSubscriptionInState(EM_PRODUCT_KEY, setOf(ACTIVE_STATE))

  /**
   * True if any subscription matches both the product key and one of the states; an empty list
   * gives false.
   */
  private fun hasSubscriptionInState(
    productKey: String,
    states: Set<String>
  ): Boolean = response.subscriptions.any {
    // Status strings must match exactly, case included; any other status counts as neither active
    // nor past.
    it.product_key == productKey && states.contains(it.status)
  }

  companion object {
    /**
     * Employee management checks only this state, so a free trial there does not count as active.
     */
    private const val ACTIVE_STATE = "active"
    private const val FREE_TRIAL_STATE = "free_trial"
    private const val INACTIVE_STATE = "canceled"

    /**
     * Free trials count as active plans.
     */
    private val ACTIVE_SUBSCRIPTION_STATES = setOf(FREE_TRIAL_STATE, ACTIVE_STATE)
    /**
     * Adds canceled so the has-or-had checks also match past plans.
     */
    private val ALL_SUBSCRIPTION_STATES = setOf(
      FREE_TRIAL_STATE,
      ACTIVE_STATE,
      INACTIVE_STATE
    )

    private const val RTL_PRODUCT_KEY = "retail"
    private const val RST_PRODUCT_KEY = "restaurants"
    private const val EM_PRODUCT_KEY = "employee_management"
  }
}
