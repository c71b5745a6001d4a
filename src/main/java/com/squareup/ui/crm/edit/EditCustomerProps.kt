/*
 * Parcelable input for the edit-customer workflow: the contact, how to validate it, the update
 * type and result key copied into results, and a request UUID.
 */
package com.squareup.ui.crm.edit

import android.os.Parcelable
import com.squareup.protos.client.rolodex.Contact
import com.squareup.ui.crm.flow.CrmScopeType
import com.squareup.updatecustomerapi.UpdateCustomerFlow
import kotlinx.android.parcel.Parcelize
import java.util.UUID

@Parcelize
data class EditCustomerProps(
  val maybeCrmScopeType: CrmScopeType?,
  val type: UpdateCustomerFlow.Type,
  val contactValidationType: UpdateCustomerFlow.ContactValidationType,
  val contact: Contact,
  val updateCustomerResultKey: UpdateCustomerFlow.UpdateCustomerResultKey,
  val requestUuid: UUID
) : Parcelable
