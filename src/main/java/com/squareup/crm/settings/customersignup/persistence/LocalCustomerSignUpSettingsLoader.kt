/*
 * Feeds the stored signup settings to subscribers. When a Mortar scope is entered, the
 * preference's observable emits the current value and then each later change. Each value is
 * wrapped as a success and pushed into a BehaviorRelay, which replays the latest one to new
 * subscribers. refresh and onExitScope do nothing, so updates come only from preference writes.
 */
package com.squareup.crm.settings.customersignup.persistence

import com.f2prateek.rx.preferences2.Preference
import com.jakewharton.rxrelay2.BehaviorRelay
import com.squareup.crm.settings.customersignup.models.CustomerSignupSettings
import com.squareup.dagger.ActivityScope
import com.squareup.dagger.SingleIn
import com.squareup.receiving.SuccessOrFailure
import io.reactivex.Observable
import javax.inject.Inject
import shadow.com.squareup.mortar.subscribeWith
import shadow.mortar.MortarScope

@SingleIn(ActivityScope::class)
class LocalCustomerSignUpSettingsLoader @Inject constructor(
  private val rxPref: Preference<CustomerSignupSettings>
) : CustomerSignUpSettingsLoader {

  companion object {
    const val PERSIST_SETTINGS_LOCALLY_NAME = "crm-customer-signup-settings"
  }

  /**
   * Stays empty until onEnterScope runs, and this class only ever sends successes into it.
   */
  private val settings = BehaviorRelay.create<SuccessOrFailure<CustomerSignupSettings>>()

  override fun onEnterScope(scope: MortarScope) {
    loadSettingsLocally()
        .map { SuccessOrFailure.HandleSuccess(it) }
        .subscribeWith(scope) { settings.accept(it) }
  }

  override fun onExitScope() {
  }

  override fun settings(): Observable<SuccessOrFailure<CustomerSignupSettings>> {
    return settings
  }

  override fun refresh() {
  }

  private fun loadSettingsLocally(): Observable<CustomerSignupSettings> {
    return rxPref.asObservable()
  }
}
