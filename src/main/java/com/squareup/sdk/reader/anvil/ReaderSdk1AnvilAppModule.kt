/*
 * Merges this reader SDK build's app-scoped Dagger modules into AppScope through the Anvil compat
 * MergeModules annotation. The empty class exists only to carry the include list. That list pairs
 * shared modules with their release counterparts for Minesweeper, the CDP helper, card reader
 * services and external card reader modules. It also adds Bluetooth scanning, Gson, perf,
 * breadcrumbs, session ids, account and account status services, connectivity checks, no-op root
 * spinner and experiments config, and the Relinker native library loader.
 */
package com.squareup.sdk.reader.anvil

import com.squareup.account.SessionIdProviderReleaseModule
import com.squareup.blescan.BluetoothModule
import com.squareup.blescan.BluetoothUtilsModule
import com.squareup.cardreader.CardreaderServicesModule
import com.squareup.cardreader.ExternalCardReaderDiscoveryModule
import com.squareup.cardreader.FelicaServiceReleaseModule
import com.squareup.cardreader.ReleaseCardReaderCompleteModule
import com.squareup.cardreader.ReleaseCardreaderServicesModule
import com.squareup.cardreader.loader.RelinkerLibraryLoaderModule
import com.squareup.cdphelper.CdpHelperModule
import com.squareup.cdphelper.ReleaseCdpHelperModule
import com.squareup.cdx.cardreaders.CardreaderPaymentsModule
import com.squareup.cdx.cardreaders.CardreadersLegacyModule
import com.squareup.cdx.cardreaders.CardreadersModule
import com.squareup.cdx.cardreaders.ExternalModule
import com.squareup.cdx.cardreaders.ExternalReleaseModule
import com.squareup.connectivity.check.ConnectivityCheckReleaseModule
import com.squareup.crash.BreadcrumbModule
import com.squareup.dagger.AppScope
import com.squareup.experiments.config.NoopExperimentsConfigModule
import com.squareup.gson.GsonModule
import com.squareup.ms.ReleaseMinesweeperModule
import com.squareup.ms.SharedMinesweeperModule
import com.squareup.perf.PerfModule
import com.squareup.rootspinner.NoOpRootSpinnerModule
import com.squareup.server.account.AccountServiceReleaseModule
import com.squareup.server.account.AccountStatusServiceReleaseModule

import dagger.Module

import shadow.com.squareup.anvil.annotations.compat.MergeModules

@MergeModules(AppScope::class)
@Module(
    subcomponents = [],
    includes = [
        NoOpRootSpinnerModule::class, GsonModule::class, SessionIdProviderReleaseModule::class,
        PerfModule::class, BreadcrumbModule::class, ReleaseMinesweeperModule::class,
        SharedMinesweeperModule::class, BluetoothModule::class, BluetoothUtilsModule::class,
        CdpHelperModule::class, ReleaseCdpHelperModule::class, ExternalCardReaderDiscoveryModule::class,
        ReleaseCardReaderCompleteModule::class, CardreaderServicesModule::class,
        FelicaServiceReleaseModule::class, ReleaseCardreaderServicesModule::class,
        AccountServiceReleaseModule::class, AccountStatusServiceReleaseModule::class,
        NoopExperimentsConfigModule::class, ConnectivityCheckReleaseModule::class, ExternalModule::class,
        ExternalReleaseModule::class, CardreadersLegacyModule::class, CardreadersModule::class,
        CardreaderPaymentsModule::class, RelinkerLibraryLoaderModule::class
    ]
)
abstract class ReaderSdk1AnvilAppModule
