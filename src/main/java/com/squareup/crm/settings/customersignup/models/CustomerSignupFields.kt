package com.squareup.crm.settings.customersignup.models

import android.os.Parcelable
import com.squareup.protos.client.rolodex.AttributeSchema
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize

/**
 * List of all the fields that the Customer Signup Page can collect for customer sign up,
 * along with the status of each field (i.e if it should be collected for customer sign up)
 *
 * @param allFields Map of the fields supported for CustomerSignupPage, where the key is the attribute
 * key. Fields are in the order they will appear on the Customer Well.
 * This map holds the Merchant's schema fields, excluding the fields that Customer Signup
 * doesn't support.
 *
 * @param customerSignupFieldsInOrder List of the profile fields that are selected for customer sign up.
 * The order of the fields is the order that they will be shown in the Customer Signup Page. The order
 * is determined by the Merchant's settings, and it can be different from
 * the [allFields] as the latter is sorted by the schema's attribute order.
 */
@Parcelize
data class CustomerSignupFields private constructor(
  val allFields: LinkedHashMap<String, CustomerSignupField>,
  val customerSignupFieldsInOrder: List<String>
) : Parcelable {

  /**
   * Returns an ordered list of fields to be collected on the signup page.
   */
  @IgnoredOnParcel
  val fieldsToCollectForCustomerSignUp: List<CustomerSignupField> =
      customerSignupFieldsInOrder.map { allFields.getValue(it) }

  /**
   * A representation of a profile field needed for Customer Signup.
   *
   * @param name The name of the attribute
   * @param key The attribute key
   * @param isVisibleInCustomerSignUp Flag that indicates if the field should be presented to the customer for collection, in the Customer Signup page
   * @param isVisibleInCustomerProfile Flag that indicates if the field is visible in the Customer Profile
   */
  @Parcelize
  data class CustomerSignupField(
    val name: String,
    val key: String,
    val isVisibleInCustomerSignUp: Boolean = true,
    val isVisibleInCustomerProfile: Boolean = false
  ) : Parcelable

  companion object {

    /**
     * List of fields that should not be collected on the Customer Signup page.
     */
    private val EXCLUDED_FIELDS_KEYS = hashSetOf(
        "default:groups",
        "default:appointment_timezone",
        "default:appointment_notification_preference",
        "default:reference_id"
    )

    /**
     * Returns all the fields that can be collected on the Customer Sign Up page,
     * marking the ones the Merchant has enabled to collect in the settings.
     *
     * It will not contain any fields that the Customer Signup page doesn't support.
     */
    fun fromSettingsAndMerchantSchema(
      settings: CustomerSignupSettings,
      schema: AttributeSchema
    ): CustomerSignupFields {
      // A duplicate collected key collapses here but is kept in customerSignupFieldsInOrder.
      val customerSignupFieldsKeysSet = settings.collectedFields.toHashSet()
      // If two definitions share a key, the later one wins.
      val schemaFieldsAsMap = schema.attribute_definitions.associateBy { it.key }

      // order of list of what will be displayed on the Customers Well UI
      val attributeKeysInOrderMap = schema.attribute_keys_in_order.filterNot {
        // Exclude fields not supported for Customer Signup
        EXCLUDED_FIELDS_KEYS.contains(it)
      }

      // getValue throws if a key in attribute_keys_in_order has no definition. Example: order [a,
      // b] with settings [b] gives a (off) and b (on), with signup order [b].
      val accountFields = attributeKeysInOrderMap.associate {
        it to toCustomerSignUpField(
            attributeDefinition = schemaFieldsAsMap.getValue(it),
            isVisibleInCustomerSignUp = customerSignupFieldsKeysSet.contains(it)
        )
      }

      // Every key in customerSignupFieldsInOrder must exist in allFields, because
      // fieldsToCollectForCustomerSignUp calls getValue at construction. Collected keys that are
      // excluded or missing from the schema are dropped here.
      return CustomerSignupFields(
          allFields = LinkedHashMap(accountFields),
          customerSignupFieldsInOrder = settings.collectedFields.filter { accountFields.containsKey(it) }
      )
    }

    /**
     * Signup visibility comes from the settings, and profile visibility comes from the schema.
     */
    private fun toCustomerSignUpField(
      attributeDefinition: AttributeSchema.AttributeDefinition,
      isVisibleInCustomerSignUp: Boolean
    ): CustomerSignupField = CustomerSignupField(
        name = attributeDefinition.name,
        key = attributeDefinition.key,
        isVisibleInCustomerProfile = attributeDefinition.is_visible_in_profile,
        isVisibleInCustomerSignUp = isVisibleInCustomerSignUp
    )
  }
}
