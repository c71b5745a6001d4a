/*
 * Declares Helpshift operations: install with key, domain and app id, log in with tokens, start,
 * stop, query conversation state, and request notification counts through a Handler.
 */
package com.squareup.helpshift

import android.os.Handler

/**
 * Responsible for setting up Helpshift policy and presentation.
 */
interface HelpshiftService {

  fun install(
    apiKey: String,
    domainName: String,
    appId: String
  ): Boolean

  fun isInstalled(): Boolean

  fun login(hmacToken: String, deviceLookupToken: String)

  fun start()

  fun stop()

  fun isConversationActive(): Boolean

  fun getNotificationCount(successHandler: Handler)
}
