/*
 * Declares the contract for the customer create and edit flow. Callers get its first screen from
 * getFirstScreen and learn the outcome by subscribing to results(), which carries what emitResult
 * posts. The result key lets each waiting caller see whether a Result is meant for it. The
 * validation type selects which contact fields the flow checks.
 */
package com.squareup.updatecustomerapi

import com.squareup.container.ContainerTreeKey
import com.squareup.protos.client.rolodex.Contact
import com.squareup.ui.crm.flow.CrmScopeType
import com.squareup.ui.main.RegisterTreeKey
import io.reactivex.Observable
import shadow.flow.History

interface UpdateCustomerFlow {
  enum class Type {
    CREATE,
    EDIT
  }

  /** Differentiates between which flow called and is awaiting the CRM updated customer result  */
  enum class UpdateCustomerResultKey {
    ADD_TO_SALE,
    CHOOSE_CUSTOMER,
    CREATE_FOR_INVOICE,
    CUSTOMERS_APPLET,
    EDIT_ESTIMATE,
    ORDER_ENTRY,
    VIEW_CUSTOMER
  }

  /**
   * Represents the scenarios for validating a customer contact (account) during UpdateCustomerFlow.
   */
  enum class ContactValidationType {
    REQUIRE_AT_LEAST_ONE_FIELD,

    REQUIRE_FIRST_LAST_EMAIL,

    REQUIRE_FIRST_LAST_AND_EMAIL_OR_PHONE,
  }

  /**
   * Pairs the flow type and a contact that may be null with the key of the waiting caller.
   * historyFunc lets the receiver rewrite the navigation history builder.
   */
  data class Result(
    val type: Type,
    val contact: Contact?,
    val updateCustomerResultKey: UpdateCustomerResultKey,
    val historyFunc: (History.Builder) -> History.Builder
  )

  fun getFirstScreen(
    parentKey: RegisterTreeKey,
    updateCustomerResultKey: UpdateCustomerResultKey,
    type: Type,
    contactValidationType: ContactValidationType,
    crmScopeType: CrmScopeType?,
    baseContact: Contact
  ): ContainerTreeKey

  fun results(): Observable<Result>
  fun emitResult(result: Result)
}
