package com.squareup.ui.crm.edit.phone

import com.squareup.CountryCode
import com.squareup.crm.model.PhoneNumber
import com.squareup.text.InsertingScrubber
import com.squareup.text.PhoneNumberScrubberFactory

/** Workflow state for [EditCustomerPhoneWorkflow]. */
data class EditCustomerPhoneState(
  val countryCode: CountryCode,
  val rawPhone: String,

  /** Scrubber for the selected country, used to format the raw phone number. */
  val scrubber: InsertingScrubber,

  /** Whether the user is actively selecting a new country. */
  val editingCountry: Boolean
) {
  /**
   * Helpers converting between the persisted PhoneNumber and the editable state.
   */
  companion object {
    /**
     * Builds a scrubber for the number's own country and always starts with the picker closed.
     */
    fun PhoneNumber.toEditCustomerPhoneState(
      factory: PhoneNumberScrubberFactory
    ) = EditCustomerPhoneState(
        countryCode,
        rawPhone,
        factory.create(countryCode),
        editingCountry = false
    )

    /**
     * Keeps only country and raw text, dropping the scrubber and picker flag.
     */
    fun EditCustomerPhoneState.toPhoneNumber() = PhoneNumber(countryCode, rawPhone)
  }
}
