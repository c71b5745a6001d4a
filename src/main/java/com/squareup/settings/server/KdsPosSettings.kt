/*
 * Sends tickets to KDS only when the server flag is true and USE_KDS is enabled; a missing
 * settings block counts as false.
 */
package com.squareup.settings.server

import com.squareup.server.account.status.AccountStatusResponse
import com.squareup.settings.server.Features.Feature

class KdsPosSettings(
  private val response: AccountStatusResponse,
  private val features: Features
) {
  fun shouldSendToKds(): Boolean =
    (response.kds_pos_settings?.should_send_tickets_to_kds ?: false)
      && features.isEnabled(Feature.USE_KDS)
}
