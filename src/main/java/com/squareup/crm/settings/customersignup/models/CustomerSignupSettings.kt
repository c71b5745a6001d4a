/*
 * Holds an immutable, parcelable snapshot of the device's signup settings, with an optional coupon
 * whose expiry is one of a fixed set of policies. The companion supplies the storage key and a
 * default value that the preference module uses as its fallback.
 */
package com.squareup.crm.settings.customersignup.models

import android.os.Parcelable
import com.squareup.sdk.reader.api.R
import com.squareup.util.Res
import kotlinx.android.parcel.Parcelize

/**
 * The device-level setting for Customer Signup on POS
 */
@Parcelize
data class CustomerSignupSettings(
  val identifier: String,
  val enabled: Boolean,
  val collectedFields: List<String>,
  val headline: String,
  val subheadline: String,
  val couponDefinition: CouponDefinition? = null
) : Parcelable {

  companion object {

    const val PERSIST_SETTINGS_LOCALLY_NAME = "crm-customer-signup-settings"

    /**
     * The default is disabled, collects only "default:email_address", has no coupon, and takes its
     * headline texts from string resources.
     */
    fun defaultSettings(res: Res) = CustomerSignupSettings(
      "default_settings",
      false,
      listOf("default:email_address"),
      res.getString(R.string.customer_signup_settings_default_headline),
      res.getString(R.string.customer_signup_settings_default_subheadline)
    )
  }

  @Parcelize
  data class CouponDefinition(
    val token: String,
    val expirationPolicy: CouponExpirationPolicy
  ) : Parcelable

  enum class CouponExpirationPolicy {
    UNKNOWN,
    ONE_WEEK,
    ONE_MONTH,
    TWO_MONTHS,
    THREE_MONTHS,
    SIX_MONTHS,
    TWO_YEARS,
    NEVER
  }
}
