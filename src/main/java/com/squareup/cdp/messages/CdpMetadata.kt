package com.squareup.cdp.messages

import com.squareup.cdp.PreviewCdp

@PreviewCdp
public data class CdpMetadata(
  /** The timestamp, if known, for the creation of the message. */
  public val timestamp: Long? = null,

  /**
   * Contains key value pairs with per-destination flags which indicate which destinations CDP
   * should forward this message to. See [Integrations].
   */
  public val integrations: Integrations = Integrations.ALL_DESTINATIONS
) {

  public companion object {
    /**
     * Shared default for messages: no timestamp, forwarded to Integrations.ALL_DESTINATIONS.
     */
    public val NONE: CdpMetadata = CdpMetadata()
  }
}
