/*
 * Reads one account-status flag, which is false when the appointment settings block or its value
 * is missing.
 */
package com.squareup.settings.server

import com.squareup.server.account.status.AccountStatusResponse

class AppointmentSettings(
  private val accountStatusResponse: AccountStatusResponse,
) {
  val recentlyJoinedAppointments: Boolean
    get() =
      accountStatusResponse.appointment_settings?.recently_joined_appointments == true
}
