/*
 * Reads the current account status on every call to decide whether store-and-forward is enabled; a
 * missing status, missing preferences or a missing flag gives false.
 */
package com.squareup.payment

import com.squareup.server.account.status.AccountStatusResponse
import javax.inject.Inject
import javax.inject.Provider

class AccountStatusStoreAndForwardEnabledSetting @Inject constructor(private val statusProvider: Provider<AccountStatusResponse?>) :
    StoreAndForwardEnabledSetting {
    override fun enabled(): Boolean = statusProvider.get()?.preferences?.store_and_forward_enabled ?: false
}
