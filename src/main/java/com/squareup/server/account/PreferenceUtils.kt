/*
 * Converts a partial PreferencesRequest into a full Preferences and lays it over an existing
 * Preferences. overlayPreferences first turns the request into a Preferences with toPreferences,
 * then hands that to overlay. toPreferences copies each request field into a Preferences.Builder
 * unchanged, except the tip percentages, which arrive as a JSON string and are parsed by
 * listFromJson. A single module-level Gson instance does all of that parsing.
 */
package com.squareup.server.account

import com.squareup.logging.RemoteLog
import com.squareup.server.account.status.Preferences
import com.squareup.server.account.status.PreferencesRequest
import com.squareup.util.Percentage
import shadow.com.google.gson.Gson
import shadow.com.google.gson.JsonParseException

/**
 * Creates a new Preferences from the current preferences by
 * overlaying the values of the partial preferences.
 */
fun Preferences.overlayPreferences(overlay: PreferencesRequest): Preferences {
  // The request is converted first because overlay takes a Preferences, not a PreferencesRequest.
  val otherPrefs = overlay.toPreferences()
  return overlay(otherPrefs)
}

/**
 * Built once with no custom adapters and shared by every listFromJson call.
 */
private val gson = Gson()

// Parses a JSON array of percentage strings; entries that can't be parsed are skipped.
fun listFromJson(customTippingPercentages: String?): List<Double>? {
  // There are two levels of failure: a malformed JSON array makes the whole call log and return
  // null, while a bad single entry only drops that entry.
  return try {
    // Gson returns null for a null input string, so the safe calls carry that null out as the
    // result instead of throwing.
    gson.fromJson(customTippingPercentages, Array<String>::class.java)
        ?.filterNotNull()
        ?.mapNotNull { percentage ->
          try {
            // For a JSON array ["15", null, "x"], filterNotNull first removes the null element; if
            // "x" makes Percentage.fromString throw NumberFormatException, that entry is logged
            // and skipped, and the rest are kept in their original order.
            Percentage.fromString(percentage).toDouble()
          } catch (e: NumberFormatException) {
            RemoteLog.w(e, "Unable to parse tip percentage $percentage")
            null
          }
        }
  } catch (e: JsonParseException) {
    // This is logged with no message, unlike the per-entry warning above, and null is returned to
    // the caller.
    RemoteLog.w(e)
    null
  }
}

/**
 * Every builder setter receives the request field of the same name, except two: the
 * logout-after-transaction flag goes into an employee_management_ prefixed field, and the custom
 * percentages fall back to an empty list when they are absent or unparsable. Because of that
 * fallback, the result never carries a null percentage list.
 */
private fun PreferencesRequest.toPreferences(): Preferences {
  val builder = Preferences.Builder()
      .tipping_enabled(tipping_enabled)
      .tipping_use_custom_percentages(tipping_use_custom_percentages)
      .tipping_use_manual_tip_entry(tipping_use_manual_tip_entry)
      .tipping_custom_percentages(listFromJson(tipping_custom_percentages) ?: emptyList())
      .skip_signature(skip_signature)
      .store_and_forward_enabled(store_and_forward_enabled)
      .store_and_forward_single_transaction_limit(store_and_forward_single_transaction_limit)
      .use_curated_image_for_receipt(use_curated_image_for_receipt)
      .use_separate_tipping_screen(use_separate_tipping_screen)
      .open_tickets_enabled(open_tickets_enabled)
      .use_paper_signature(use_paper_signature)
      .for_paper_signature_always_print_customer_copy(
          for_paper_signature_always_print_customer_copy
      )
      .for_paper_signature_use_quick_tip_receipt(for_paper_signature_use_quick_tip_receipt)
      .for_paper_signature_print_itemized_auth_slip(
          for_paper_signature_print_itemized_auth_slip
      )
      .for_paper_signature_print_additional_auth_slip(
          for_paper_signature_print_additional_auth_slip
      )
      .employee_management_enabled_for_account(employee_management_enabled_for_account)
      .employee_management_enabled_for_device(employee_management_enabled_for_device)
      .employee_management_inactivity_timeout(employee_management_inactivity_timeout)
      .employee_management_tracking_level(employee_management_tracking_level)
      .employee_management_requires_employee_logout_after_completed_transaction(
          requires_employee_logout_after_completed_transaction
      )
      .use_allow_swipe_for_chip_cards(use_allow_swipe_for_chip_cards)
      .tipping_calculation_phase(tipping_calculation_phase)
      .custom_tender_options_proto(custom_tender_options_proto)
      .skip_signature_always(skip_signature_always)
      .use_open_tickets_menu_as_home_screen(use_open_tickets_menu_as_home_screen)
      .use_predefined_tickets(use_predefined_tickets)
      .cash_management_enabled(cash_management_enabled)
      .cash_management_email_report(cash_management_email_report)
      .cash_management_print_report(cash_management_print_report)
      .cash_management_default_starting_amount(cash_management_default_starting_amount)
      .cash_management_report_recipient_email(cash_management_report_recipient_email)
      .customer_management_collect_before_checkout(customer_management_collect_before_checkout)
      .customer_management_collect_after_checkout(customer_management_collect_after_checkout)
      .customer_management_use_card_on_file(customer_management_use_card_on_file)
      .customer_management_show_save_card_button_after_checkout(
          customer_management_show_save_card_button_after_checkout
      )
      .customer_management_show_email_collection_screen(
          customer_management_show_email_collection_screen
      )
      .allow_instant_deposit(allow_instant_deposit)
      .terminal_connected_mode_enabled(terminal_connected_mode_enabled)

  return builder.build()
}
