/*
 * Holds the parcelable state of a customer edit: the contact, its attributes keyed by string, and
 * the active phase. Phase is a sealed hierarchy, so each step of the flow is a separate case, and
 * a network error phase keeps the states to go back to on cancel or retry.
 */
package com.squareup.ui.crm.edit

import android.os.Parcelable
import com.squareup.crm.model.ContactAttribute
import com.squareup.protos.client.rolodex.Contact
import com.squareup.protos.client.rolodex.Group
import com.squareup.ui.resources.TextModel
import kotlinx.android.parcel.Parcelize

/**
 * A LinkedHashMap keeps attributes in insertion order, and a new state starts in LoadingSchema
 * with refreshMerchant false.
 */
@Parcelize
data class EditCustomerState(
  val contact: Contact,
  val data: LinkedHashMap<String, ContactAttribute> = linkedMapOf(),
  val phase: Phase = Phase.LoadingSchema()
) : Parcelable {
  sealed class Phase : Parcelable {
    @Parcelize
    data class LoadingSchema(val refreshMerchant: Boolean = false) : Phase()

    @Parcelize
    object ShowingList : Phase()

    @Parcelize
    data class EditingEnum(
      val selectedEnum: ContactAttribute.CustomAttribute.CustomEnumAttribute
    ) : Phase()

    @Parcelize
    data class LoadingGroups(
      val attribute: ContactAttribute.GroupsAttribute,
      val refreshGroups: Boolean = false
    ) : Phase()

    @Parcelize
    data class EditingGroups(
      val attribute: ContactAttribute.GroupsAttribute,
      val allGroups: List<Group>
    ) : Phase()

    @Parcelize
    data class EditingBirthday(val attribute: ContactAttribute.BirthdayAttribute) : Phase()

    @Parcelize
    data class EditingDate(val attribute: ContactAttribute.CustomAttribute.CustomDateAttribute) : Phase()

    @Parcelize
    object Saving : Phase()

    @Parcelize
    data class ShowingNetworkError(
      val errorMessage: TextModel<CharSequence>,
      val cancelState: EditCustomerState?,
      val retryState: EditCustomerState?
    ) : Phase() {
      /**
       * Either state may be null, but neither may itself show an error, so errors never nest;
       * require throws IllegalArgumentException otherwise.
       */
      init {
        require(cancelState?.phase !is ShowingNetworkError) { "Nested error states are not supported." }
        require(retryState?.phase !is ShowingNetworkError) { "Nested error states are not supported." }
      }
    }
  }
}
