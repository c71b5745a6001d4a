/*
 * Merges this reader SDK build's logged-in-scoped modules into LoggedInScope. They are a no-op
 * cash drawer, native date and time pickers, logged-in card reader bindings, the order-or-bills
 * fallback and customer signup settings preferences.
 */
package com.squareup.sdk.reader.anvil

import com.squareup.cashdrawer.NoOpCashDrawerModule
import com.squareup.cdx.cardreaders.CardreadersLoggedInModule
import com.squareup.checkoutflow.core.orderbillfallback.OrderOrBillsFallbackModule
import com.squareup.crm.settings.customersignup.persistence.CustomerSignupSettingsPreferenceModule
import com.squareup.dagger.LoggedInScope
import com.squareup.time.pickers.NativeDatePickerModule
import com.squareup.time.pickers.NativeTimePickerModule

import dagger.Module

import shadow.com.squareup.anvil.annotations.compat.MergeModules

@MergeModules(LoggedInScope::class)
@Module(
    subcomponents = [],
    includes = [
        NoOpCashDrawerModule::class,
        NativeDatePickerModule::class,
        NativeTimePickerModule::class,
        CardreadersLoggedInModule::class,
        OrderOrBillsFallbackModule::class,
        CustomerSignupSettingsPreferenceModule::class
    ]
)
abstract class ReaderSdk1AnvilLoggedInModule
