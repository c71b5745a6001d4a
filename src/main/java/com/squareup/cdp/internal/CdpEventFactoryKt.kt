/*
 * Turns opt-out destinations into an integrations map that disables each one. Names are lowercased
 * with Locale.US, so names differing only in case end up as a single key.
 */
package com.squareup.cdp.internal

import com.squareup.cdp.PreviewCdp
import com.squareup.cdp.messages.Integrations
import java.util.Locale

internal const val OS_NAME = "ANDROID"

@OptIn(PreviewCdp::class)
internal fun Integrations.getNormalizedIntegrations(): Map<String, Boolean> {
  return optOutDestinations.map { it.normalizeDestination() }.associateWith { false }
}

private fun String.normalizeDestination(): String {
  return this.lowercase(Locale.US)
}
