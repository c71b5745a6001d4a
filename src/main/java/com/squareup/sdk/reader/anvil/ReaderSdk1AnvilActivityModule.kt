/*
 * Merges this reader SDK build's activity-scoped Dagger modules into ActivityScope through the
 * Anvil compat MergeModules annotation. The class has no body, so the include list is its whole
 * effect. Several entries are named as no-op modules: buyer terminal checkout and its option,
 * applets drawer, root view setup, action bar navigation, Cash App payment and loyalty enrollment.
 * The rest bring in checkout pieces: separate tender, payment method selection, order error
 * screens, manual card entry and customer signup settings loading.
 */
package com.squareup.sdk.reader.anvil

import com.squareup.applet.NoopActionBarNavHelperModule
import com.squareup.appletsdrawer.NoAppletsDrawerModule
import com.squareup.buyerterminalcheckout.NoOpBuyerTerminalCheckoutModule
import com.squareup.buyerterminalcheckoutoption.NoOpBuyerTerminalCheckoutOptionModule
import com.squareup.checkoutflow.core.error.OrderErrorScreenWorkflowModule
import com.squareup.checkoutflow.core.manualcardentry.ManualCardEntryModule
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectPaymentMethodModule
import com.squareup.checkoutflow.separatetender.SeparateTenderModule
import com.squareup.crm.settings.customersignup.persistence.CustomerSignupSettingsLoaderModule
import com.squareup.dagger.ActivityScope
import com.squareup.externalpayments.paywithsquarecash.NoOpCashAppPaymentModule
import com.squareup.loyalty.enrollment.NoopLoyaltyEnrollmentModule
import com.squareup.rootview.NoAppletDrawerRootViewSetupModule

import dagger.Module

import shadow.com.squareup.anvil.annotations.compat.MergeModules

@MergeModules(ActivityScope::class)
@Module(
    subcomponents = [],
    includes = [
        NoOpBuyerTerminalCheckoutModule::class,
        NoOpBuyerTerminalCheckoutOptionModule::class,
        NoAppletDrawerRootViewSetupModule::class,
        NoAppletsDrawerModule::class,
        NoopActionBarNavHelperModule::class,
        NoOpCashAppPaymentModule::class,
        SeparateTenderModule::class,
        NoopLoyaltyEnrollmentModule::class,
        SelectPaymentMethodModule::class,
        OrderErrorScreenWorkflowModule::class,
        ManualCardEntryModule::class,
        CustomerSignupSettingsLoaderModule::class
    ]
)
abstract class ReaderSdk1AnvilActivityModule
