/*
 * Reports terminal connected mode as on only when the preferences block exists and its flag is
 * true.
 */
package com.squareup.settings.server

import com.squareup.server.account.status.AccountStatusResponse

class TerminalSettings(
  private val accountStatusResponse: AccountStatusResponse
) {
  val terminalApiSettingEnabled: Boolean
    get() = accountStatusResponse.preferences?.terminal_connected_mode_enabled == true
}
