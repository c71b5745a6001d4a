package com.squareup.jailkeeper

import android.content.Intent
import javax.inject.Inject

interface JailScreenConfiguration {
  fun shouldShowNetworkSettingsButton(): Boolean
  fun networkSettingsIntent(): Intent

  /**
   * Clients who want to disable displaying a network settings button can inject this
   */
  class NoNetworkSettingsButton @Inject constructor() : JailScreenConfiguration {
    override fun shouldShowNetworkSettingsButton(): Boolean {
      return false
    }
    /**
     * Callers must check shouldShowNetworkSettingsButton first; here it is false, and this always
     * throws.
     */
    override fun networkSettingsIntent(): Intent {
      throw UnsupportedOperationException()
    }
  }
}
