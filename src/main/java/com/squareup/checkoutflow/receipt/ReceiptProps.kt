/*
 * Bundles the inputs of a checkout receipt step into one immutable value, using sealed classes
 * where a choice has more than one shape: whether a customer is attached, whether SMS marketing is
 * on and at which version, and which email and phone defaults exist. The email and phone defaults
 * each expose a nullable value through one open property, so a caller can prefill a field without
 * matching each case.
 */
package com.squareup.checkoutflow.receipt

import android.os.Parcelable
import com.squareup.CountryCode
import com.squareup.checkoutflow.datamodels.PaymentTypeInfo
import com.squareup.checkoutflow.datamodels.receipt.ReceiptInfo
import com.squareup.protos.client.rolodex.Contact
import java.util.Locale
import kotlinx.android.parcel.Parcelize

internal data class ReceiptProps(
  val paymentId: String?,
  val isPaymentComplete: Boolean,
  val canClickAnywhereToContinue: Boolean,
  val showCustomerButton: Boolean,
  val showAddCardButton: Boolean,
  val countryCode: CountryCode,
  val showLanguageSelection: Boolean,
  val displayName: String?,
  val shouldRemoveCard: Boolean,
  val supportsSms: Boolean,
  val autoReceiptCompleteTimeout: Long?,
  val smsMarketingConfig: SmsMarketingConfig,
  val buyerLocale: Locale,
  val shouldSkipReceiptSelection: Boolean,
  val paymentTypeInfo: PaymentTypeInfo,
  val receiptInfo: ReceiptInfo,
  val customerForPayment: CustomerForPayment,
  val emailReceiptDefaults: EmailReceiptDefaults,
  val smsReceiptDefaults: SmsReceiptDefaults
) {
  /**
   * HasCustomer accepts a null contact, so this case alone does not promise contact details;
   * NoCustomer holds nothing to parcel.
   */
  sealed class CustomerForPayment : Parcelable {
    @Parcelize
    data class HasCustomer(val customerContact: Contact?) : CustomerForPayment()

    @Parcelize
    object NoCustomer : CustomerForPayment()
  }

  /**
   * Only the enabled case implements Parcelable; the sealed parent and SmsMarketingDisabled do
   * not.
   */
  sealed class SmsMarketingConfig {
    @Parcelize
    data class SmsMarketingEnabled(
      val version: SmsMarketingVersion,
      val businessName: String,
      val contactToken: String?,
      val paymentToken: String?
    ) : SmsMarketingConfig(), Parcelable {
      /**
       * Two data-free singletons that only mark which SMS marketing version is enabled.
       */
      sealed class SmsMarketingVersion : Parcelable {
        @Parcelize
        object V1Enabled : SmsMarketingVersion()
        @Parcelize
        object V2Enabled : SmsMarketingVersion()
      }
    }

    object SmsMarketingDisabled : SmsMarketingConfig()
  }

  sealed class EmailReceiptDefaults : Parcelable {
    /**
     * The base value is null, so NoEmailReceiptDefault yields null while both data cases return
     * their stored string.
     */
    open val maybeEmailAddress: String? = null

    @Parcelize
    data class ObfuscatedEmailReceiptDefault(
      val obfuscatedEmailAddress: String,
      val emailId: String
    ) : EmailReceiptDefaults() {
      override val maybeEmailAddress = obfuscatedEmailAddress
    }

    @Parcelize
    data class ValidEmailReceiptDefault(val emailAddress: String) : EmailReceiptDefaults() {
      override val maybeEmailAddress: String = emailAddress
    }

    @Parcelize
    object NoEmailReceiptDefault : EmailReceiptDefaults()
  }

  sealed class SmsReceiptDefaults : Parcelable {
    /**
     * Follows the same rule as maybeEmailAddress: NoSmsReceiptDefault yields null and only the two
     * data cases return a number.
     */
    open val maybePhoneNumber: String? = null

    @Parcelize
    data class ObfuscatedSmsReceiptDefault(
      val obfuscatedPhoneNumber: String,
      val phoneId: String
    ) : SmsReceiptDefaults() {
      override val maybePhoneNumber = obfuscatedPhoneNumber
    }

    @Parcelize
    data class ValidSmsReceiptDefault(val phoneNumber: String) : SmsReceiptDefaults() {
      override val maybePhoneNumber: String = phoneNumber
    }

    @Parcelize
    object NoSmsReceiptDefault : SmsReceiptDefaults()
  }
}
