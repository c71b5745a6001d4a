package com.squareup.address.workflow

import com.squareup.text.PostalScrubber

/**
 * Very simple implementation of PostalScrubber, where parsePostal just wraps the incoming text in
 * the result and isValidFormattedPostalCode always returns true.
 */
object NoopPostalScrubber : PostalScrubber() {
  /**
   * A null proposal becomes an empty string, so the result always holds text and always reports
   * valid.
   */
  private class NoopResult(proposed: String?) :
      PostalScrubber.Result(true, proposed.orEmpty())

  override fun parsePostal(proposed: String?): Result = NoopResult(proposed)

  override fun isValidFormattedPostalCode(scrubbedCode: String?): Boolean = true
}
