/*
 * App-scoped Dagger module that binds the card reader interfaces to their real implementations and
 * builds the threading and Bluetooth objects they need. Reader state machines are created on
 * demand, one per BLE identifier, through a singleton factory. LCR work runs on a dedicated
 * background handler thread, while POS work stays on the main looper. The list of saved BLE
 * readers is persisted as JSON in device preferences. The injected swipe, application, thread and
 * telephony objects are adapted into the parent component the included Squarewave library module
 * needs.
 */
package com.squareup.cdx.cardreaders

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.telephony.TelephonyManager
import com.f2prateek.rx.preferences2.Preference
import com.f2prateek.rx.preferences2.RxSharedPreferences
import com.squareup.blecoroutines.RealConnectable
import com.squareup.cardreader.CardReaderConstants
import com.squareup.cardreader.CardreaderMessenger
import com.squareup.cardreader.NativeCardReaderConstants
import com.squareup.cardreader.RealCardreaderMessenger
import com.squareup.cardreader.ble.Factory
import com.squareup.cardreader.ble.StateMachineV2
import com.squareup.cardreaders.CardreaderConnectionFactory
import com.squareup.cardreaders.CardreaderIdentifier
import com.squareup.cardreaders.CardreaderStore
import com.squareup.cardreaders.CardreaderWorkflowRunner
import com.squareup.cardreaders.CardreaderWorkflowRunnerFactory
import com.squareup.cardreaders.CardreadersLifecycleListener
import com.squareup.cardreaders.Lcr
import com.squareup.cardreaders.Pos
import com.squareup.cardreaders.RealCardreaderConnectionFactory
import com.squareup.cardreaders.RealCardreaderStore
import com.squareup.cardreaders.RealCardreaderWorkflowRunner
import com.squareup.cardreaders.RealCardreaderWorkflowRunnerFactory
import com.squareup.cardreaders.RealCardreadersLifecycleListener
import com.squareup.cardreaders.SavedCardreaders
import com.squareup.cardreaders.StateMachineFactory
import com.squareup.dagger.AppScope
import com.squareup.dagger.ForScope
import com.squareup.dagger.SingleIn
import com.squareup.settings.DeviceSettings
import com.squareup.settings.Preferences
import com.squareup.squarewave.library.SquarewaveLibraryComponent
import com.squareup.squarewave.library.SquarewaveLibraryFactoryModule
import com.squareup.thread.executor.MainThread
import com.squareup.tmn.TmnTimings
import com.squareup.wavpool.swipe.SwipeBus
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoSet
import javax.inject.Provider
import kotlinx.coroutines.Dispatchers
import shadow.com.google.gson.Gson
import shadow.com.squareup.anvil.annotations.ContributesTo
import shadow.mortar.Scoped

@ContributesTo(AppScope::class)
@Module(
  includes = [
    SquarewaveLibraryFactoryModule::class
  ]
)
abstract class CardreadersModule {
  @Binds abstract fun provideCardreaderWorkflowRunnerFactory(
    factory: RealCardreaderWorkflowRunnerFactory
  ): CardreaderWorkflowRunnerFactory

  @Binds abstract fun provideLifecycleListener(
    lifecycleListener: RealCardreadersLifecycleListener
  ): CardreadersLifecycleListener

  /**
   * RealCardreadersLifecycleListener is bound twice: as the CardreadersLifecycleListener interface
   * and as an element of the app scope's Scoped set, so it can hook into that scope's lifecycle.
   */
  @Binds @ForScope(AppScope::class) @IntoSet abstract fun provideScopedLifecycleListener(
    lifecycleListener: RealCardreadersLifecycleListener
  ): Scoped

  @Binds abstract fun provideCardreaderWorkflowRunner(
    cardreaderWorkflowRunner: RealCardreaderWorkflowRunner
  ): CardreaderWorkflowRunner

  @Binds abstract fun provideCardreaderMessenger(
    messenger: RealCardreaderMessenger
  ): CardreaderMessenger

  @Binds abstract fun provideCardreaderConstants(
    nativeCardReaderConstants: NativeCardReaderConstants
  ): CardReaderConstants

  @Binds abstract fun provideSavedCardreaders(
    savedCardreaders: RealCardreaderStore
  ): CardreaderStore

  @Binds
  abstract fun provideCardreaderConnectionFactory(
    realCardreaderConnectionFactory: RealCardreaderConnectionFactory
  ): CardreaderConnectionFactory

  @Module
  companion object {
    /**
     * The factory is a singleton, but each create call builds a new state machine, and the
     * BluetoothAdapter is fetched through the Provider on every call rather than at injection
     * time.
     */
    @Provides
    @SingleIn(AppScope::class)
    fun provideStateMachineFactory(
      context: Application,
      bluetoothAdapter: Provider<BluetoothAdapter>,
      tmnTimings: TmnTimings,
      mainThread: MainThread
    ): StateMachineFactory =
      object : StateMachineFactory {
        override fun create(
          cardreaderIdentifier: CardreaderIdentifier.BleCardreaderIdentifier
        ): StateMachineV2 {
          // getRemoteDevice throws IllegalArgumentException when the identifier's address is not a
          // valid Bluetooth hardware address.
          val remoteDevice = bluetoothAdapter.get()
              .getRemoteDevice(cardreaderIdentifier.address)
          // The same remote device goes to both the state machine and the RealConnectable, which
          // runs on the main dispatcher with the TMN timings.
          return Factory.create(
            context,
            remoteDevice,
            true,
            mainThread,
            Dispatchers.Main,
            Dispatchers.Unconfined,
            RealConnectable(
              Dispatchers.Main, remoteDevice, tmnTimings
            )
          )
        }
      }

    @Provides
    @Lcr
    @SingleIn(AppScope::class)
    fun provideLcrHandler(): Handler {
      // The thread is started before its looper is read because HandlerThread.getLooper returns
      // null for a thread that is not alive. As a singleton, this yields one thread named Sq-LCR
      // per app scope.
      val handlerThread =
        HandlerThread("${SQUARE_THREAD_NAME_PREFIX}LCR").also { it.start() }
      return Handler(handlerThread.looper)
    }

    @Provides
    @Pos
    @SingleIn(AppScope::class)
    fun providePosHandler(): Handler {
      // Use the main thread.
      return Handler(Looper.getMainLooper())
    }

    /**
     * Unscoped, so each injection builds a new Preference over the same
     * "cdx-saved-ble-cardreaders-key" entry, reading SavedCardreaders.NULL when nothing is stored.
     */
    @Provides
    fun provideSavedCardreadersPreference(
      @DeviceSettings preferences: RxSharedPreferences,
      gson: Gson
    ): Preference<SavedCardreaders> =
      Preferences.getGsonScalar(preferences, "cdx-saved-ble-cardreaders-key", gson, SavedCardreaders.NULL)

    /**
     * The Squarewave parent component is satisfied by forwarding the four injected objects
     * unchanged, with each getter returning the instance captured here.
     */
    @Provides
    fun provideSquarewaveDeps(
      swipeBus: SwipeBus,
      application: Application,
      mainThread: MainThread,
      telephonyManager: TelephonyManager
    ): SquarewaveLibraryComponent.ParentComponent =
      object : SquarewaveLibraryComponent.ParentComponent {
        override fun swipeBus(): SwipeBus = swipeBus

        override fun application(): Application = application

        override fun mainThread(): MainThread = mainThread

        override fun telephonyManager(): TelephonyManager = telephonyManager
      }

    /**
     * Prefix for thread names created by this module, giving "Sq-LCR" for the LCR handler thread.
     */
    private const val SQUARE_THREAD_NAME_PREFIX = "Sq-"
  }
}
