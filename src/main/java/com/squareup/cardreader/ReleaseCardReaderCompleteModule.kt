/*
 * Dagger module contributed to the app scope through Anvil. It pulls in the card reader complete
 * module and the production BLE and card reader modules. It also binds the analytics-backed swipe
 * event logger and the real BLE auto connector to their interfaces.
 */
package com.squareup.cardreader

import com.squareup.cardreader.ble.BleAutoConnector
import com.squareup.cardreader.ble.GlobalBleModule
import com.squareup.cardreader.ble.RealBleAutoConnector
import com.squareup.cardreader.dagger.CardReaderCompleteModule
import com.squareup.dagger.AppScope
import com.squareup.logging.SwipeEventLogger
import com.squareup.swipe.AnalyticsSwipeEventLogger
import dagger.Binds
import dagger.Module
import shadow.com.squareup.anvil.annotations.ContributesTo

@Module(
    includes = [
      CardReaderCompleteModule::class,
      GlobalBleModule.Prod::class,
      GlobalCardReaderModule.Prod::class
    ]
)
@ContributesTo(
    AppScope::class
)
abstract class ReleaseCardReaderCompleteModule {

  @Binds
  abstract fun provideSwipeEventLogger(
    swipeEventLogger: AnalyticsSwipeEventLogger
  ): SwipeEventLogger

  @Binds
  abstract fun provideBleAutoConnector(bleAutoConnector: RealBleAutoConnector): BleAutoConnector
}
