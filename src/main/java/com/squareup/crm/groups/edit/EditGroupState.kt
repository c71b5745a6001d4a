/*
 * Three parcelable states, each carrying the group name so the typed text persists while moving
 * between editing, saving and showing an error.
 */
package com.squareup.crm.groups.edit

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

sealed class EditGroupState : Parcelable {
  abstract val groupName: String

  /** The user is editing group name. */
  @Parcelize
  data class Editing(
    override val groupName: String = ""
  ) : EditGroupState()

  @Parcelize
  data class Saving(
    override val groupName: String = ""
  ) : EditGroupState()

  @Parcelize
  data class ShowingError(
    override val groupName: String = "",
    val errorMessage: String,
    val retryable: Boolean
  ) : EditGroupState()
}
