package com.squareup.crm.settings.customersignup.persistence

import com.squareup.crm.settings.customersignup.models.CustomerSignupSettings
import com.squareup.receiving.SuccessOrFailure
import io.reactivex.Observable
import shadow.mortar.Scoped

/**
 * Scoped, so implementations can tie their work to the Mortar scope they are registered in.
 */
interface CustomerSignUpSettingsLoader : Scoped {

  /**
   * Event Bus to deliver updated settings
   */
  fun settings(): Observable<SuccessOrFailure<CustomerSignupSettings>>

  /**
   * Asks loader for Settings Update
   */
  fun refresh()
}
