/*
 * Wraps a CDP server base URL, with fixed staging and production instances in the companion.
 */
package com.squareup.cdp

/**
 * Static Cdp endpoints.
 */
@PreviewCdp
public data class Endpoint(val url: String) {
  public companion object {
    public val Staging: Endpoint = Endpoint("https://data-platform-staging.example")
    public val Production: Endpoint = Endpoint("https://data-platform.example")
  }
}
