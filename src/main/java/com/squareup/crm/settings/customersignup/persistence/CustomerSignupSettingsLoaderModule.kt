/*
 * Binds the loader interface to LocalCustomerSignUpSettingsLoader in activity scope, so injecting
 * CustomerSignUpSettingsLoader yields the preference-backed loader.
 */
package com.squareup.crm.settings.customersignup.persistence

import com.squareup.dagger.ActivityScope
import dagger.Binds
import dagger.Module
import shadow.com.squareup.anvil.annotations.ContributesTo

@Module
@ContributesTo(ActivityScope::class)
abstract class CustomerSignupSettingsLoaderModule {
  @Binds abstract fun bindCustomerSignupSettingsLoader(
    loader: LocalCustomerSignUpSettingsLoader
  ): CustomerSignUpSettingsLoader
}
