package com.squareup.crm.settings.customersignup

import android.os.Parcelable
import com.squareup.crm.settings.customersignup.models.CustomerSignupFields
import com.squareup.crm.settings.customersignup.models.CustomerSignupSettings
import com.squareup.protos.client.rolodex.Merchant
import kotlinx.android.parcel.Parcelize

/**
 * The states the customer signup screen can be in.
 */
sealed class CustomerSignupState : Parcelable {

  /**
   * The loading state.
   */
  @Parcelize data class Loading(
      /**
       * Whether the merchant loader should be refreshed.
       */
      val shouldRefreshMerchantLoader: Boolean = false,

      /**
       * A merchant that has already been loaded, if any.
       */
      val alreadyLoadedMerchant: Merchant? = null,

      /**
       * Customer signup settings that were already loaded, if any.
       */
      val alreadyLoadedSettings: CustomerSignupSettings? = null
  ) : CustomerSignupState()

  /**
   * The editing state.
   */
  @Parcelize data class Editing(
      /**
       * The current customer signup settings.
       */
      val settings: CustomerSignupSettings,

      /**
       * Field representations for the current customer signup settings.
       */
      val fields: CustomerSignupFields
  ) : CustomerSignupState()

  /**
   * The error state after a server error while loading.
   */
  @Parcelize data class ServerErrorWhileLoading(
      /**
       * Merchant details that were loaded before the error, if any.
       */
      val successfullyLoadedMerchant: Merchant?,

      /**
       * Customer signup settings that were loaded before the error, if any.
       */
      val succesfullyLoadedSettings: CustomerSignupSettings?,

      /**
       * Whether loading can be retried.
       */
      val isRetryable: Boolean
  ) : CustomerSignupState()
}
