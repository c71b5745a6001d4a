package com.squareup.cdp.messages

import com.squareup.cdp.PreviewCdp

/**
 * The customer data for when the tracking event happens.
 *
 * @param optOutDestinations destinations where this [Track] event shouldn't be included.
 */
@PreviewCdp
data class Integrations(
  val optOutDestinations: Set<String> = setOf()
) {
  companion object {
    /**
     * The opt-out set is empty, so the event goes to every destination.
     */
    @PreviewCdp
    val ALL_DESTINATIONS = Integrations()
  }
}
