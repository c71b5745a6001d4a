/*
 * Models each kind of row in a customer edit form as one case of a sealed type, so a when over a
 * row can cover every case. Rows hold an editable text holder, a nested rendering, or a current
 * value with a callback.
 */
package com.squareup.ui.crm.edit

import com.squareup.address.workflow.AddressBodyScreen
import com.squareup.ui.crm.edit.phone.EditCustomerPhoneBodyRendering
import shadow.com.squareup.workflow.text.WorkflowEditableText

sealed class EditCustomerRow {
  /**
   * Every row kind must supply this key. The type itself places no uniqueness rule on it.
   */
  abstract val key: String

  /**
   * The value is fixed in this object. A change leaves only through onUpdate, which receives the
   * new Boolean.
   */
  data class BooleanRow(
    override val key: String,
    val title: String,
    val value: Boolean,
    val onUpdate: (Boolean) -> Unit
  ) : EditCustomerRow()

  data class EmailRow(
    override val key: String,
    val title: String,
    val email: WorkflowEditableText
  ) : EditCustomerRow()

  data class TextRow(
    override val key: String,
    val title: String,
    val singleLine: Boolean,
    val maxLength: Int,
    val capitalizeWords: Boolean,
    val value: WorkflowEditableText
  ) : EditCustomerRow()

  data class NumberRow(
    override val key: String,
    val title: String,
    val value: WorkflowEditableText
  ) : EditCustomerRow()

  data class NameRow(
    override val key: String,
    val firstInputTitle: String,
    val firstInputValue: WorkflowEditableText,
    val secondInputTitle: String,
    val secondInputValue: WorkflowEditableText
  ) : EditCustomerRow()

  data class EnumRow(
    override val key: String,
    val title: String,
    val selected: List<String>,
    val onClick: () -> Unit
  ) : EditCustomerRow()

  data class GroupsRow(
    override val key: String,
    val title: String,
    val groups: List<String>,
    val onClick: () -> Unit
  ) : EditCustomerRow()

  data class AddressRow(
    override val key: String,
    val title: String,
    val address: AddressBodyScreen
  ) : EditCustomerRow()

  /**
   * Unlike the other value fields, value may be null here. Picking is reported through onClick
   * without arguments.
   */
  data class DateRow(
    override val key: String,
    val title: String,
    val value: String?,
    val onClick: () -> Unit
  ) : EditCustomerRow()

  data class PhoneRow(
    override val key: String,
    val title: String,
    val phone: EditCustomerPhoneBodyRendering
  ) : EditCustomerRow()
}
