/*
 * Maps a CRM scope to the path label used in analytics, and builds the CrmDynamicEvent values for
 * the create and edit customer screens. The scope-based createEditContactEvent gets the label from
 * the extension function and passes it to the string-based overload. That overload picks "Create
 * Customer" or "Edit Customer" from the flow type.
 */
package com.squareup.updatecustomerapi

import com.squareup.ui.crm.flow.CrmScopeType
import com.squareup.ui.crm.flow.CrmScopeType.*
import com.squareup.ui.crm.v2.CrmDynamicEvent
import kotlin.jvm.JvmStatic

object UpdateCustomerAnalytics {
  @JvmStatic
  fun CrmScopeType?.getUpdateCustomerAnalyticsPathType(): String {
    // A null scope gets the same "Customers Applet" label as the applet scopes.
    return if (this == null) {
      "Customers Applet"
    } else when (this) {
      // Any scope not listed in these branches falls to else and throws IllegalArgumentException,
      // so callers with such a scope get an exception instead of a default label.
      VIEW_CUSTOMER_PROFILE_IN_APPLET,
      VIEW_CUSTOMER_PROFILE_IN_APPLET_CARD -> "Customers Applet"
      // The retail home scopes share the "Add To Sale In Cart" label with the transaction and
      // split ticket scopes.
      VIEW_CUSTOMER_PROFILE_IN_RETAIL_HOME_APPLET,
      ADD_CUSTOMER_TO_SALE_IN_RETAIL_HOME_APPLET -> "Add To Sale In Cart"
      ADD_CUSTOMER_TO_APPOINTMENT,
      VIEW_CUSTOMER_ADDED_TO_APPOINTMENT -> "Add to Appointment"
      ADD_CUSTOMER_TO_INVOICE,
      VIEW_CUSTOMER_ADDED_TO_INVOICE_IN_DETAIL,
      VIEW_CUSTOMER_ADDED_TO_INVOICE_EDIT_INVOICE,
      CREATE_CUSTOMER_FOR_INVOICE -> "Add To Invoice"
      VIEW_CUSTOMER_ADDED_TO_SALE_IN_TRANSACTION,
      ADD_CUSTOMER_TO_SALE_IN_TRANSACTION,
      VIEW_CUSTOMER_ADDED_TO_SALE_IN_SPLIT_TICKET,
      ADD_CUSTOMER_TO_SALE_IN_SPLIT_TICKET -> "Add To Sale In Cart"
      VIEW_CUSTOMER_ADDED_TO_SALE_POST_TRANSACTION,
      ADD_CUSTOMER_TO_SALE_POST_TRANSACTION,
      X2_VIEW_CUSTOMER_ADDED_TO_SALE_POST_TRANSACTION,
      X2_ADD_CUSTOMER_TO_SALE_POST_TRANSACTION -> "Add To Sale Post Transaction"
      ADD_CUSTOMER_TO_ESTIMATE,
      VIEW_CUSTOMER_ADDED_TO_ESTIMATE_EDIT_ESTIMATE -> "Add to Estimate"
      else -> throw IllegalArgumentException("Invalid path type")
    }
  }

  @JvmStatic
  fun createEditContactEvent(
    analyticsPathType: String,
    type: UpdateCustomerFlow.Type,
    actionSuffix: String
  ): CrmDynamicEvent {
    // Only CREATE maps to "Create Customer"; EDIT maps to "Edit Customer".
    val path = if (type == UpdateCustomerFlow.Type.CREATE)
        "Create Customer"
    else
        "Edit Customer"
    // The arguments go in this order: the scope label, then the create or edit path, then the
    // caller's action suffix.
    return CrmDynamicEvent.create(analyticsPathType, path, actionSuffix)
  }

  @JvmStatic
  fun createEditContactEvent(
    crmScopeType: CrmScopeType?,
    updateFlowType: UpdateCustomerFlow.Type,
    actionSuffix: String
  ): CrmDynamicEvent {
    // An IllegalArgumentException from an unlisted scope passes straight up to the caller.
    return createEditContactEvent(
        crmScopeType.getUpdateCustomerAnalyticsPathType(), updateFlowType,
          actionSuffix
    )
  }
}
