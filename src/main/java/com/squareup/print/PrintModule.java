/*
 * Wires the print system into Dagger. One PrintSpooler, one HardwarePrinterTracker and one each of
 * the Star Micronics USB and TCP scouts are built per logged-in scope. An activity-scoped Mortar
 * hook attaches a set of tracker listeners to that longer-lived tracker when the activity scope is
 * entered and detaches them when it exits. The Scouts module gathers the Star Micronics and Epson
 * scouts into a single PrinterScoutsProvider.
 */
package com.squareup.print;

import android.app.Application;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.squareup.analytics.Analytics;
import com.squareup.dagger.ActivityScope;
import com.squareup.dagger.ForScope;
import com.squareup.dagger.LoggedInScope;
import com.squareup.dagger.SingleIn;
import com.squareup.hardware.usb.UsbManager;
import com.squareup.settings.LoggedInSettings;
import com.squareup.settings.Preferences;
import com.squareup.settings.StringSetPreferenceAdapter;
import com.squareup.settings.server.Features;
import com.squareup.thread.Main;
import com.squareup.thread.Rpc;
import com.squareup.thread.enforcer.ThreadEnforcer;
import com.squareup.thread.executor.Executors;
import com.squareup.thread.executor.MainThread;
import com.squareup.usb.UsbPortMapper;
import com.squareup.util.Clock;
import com.squareup.util.SquareCollections;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoSet;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import shadow.com.google.gson.Gson;
import shadow.com.google.gson.reflect.TypeToken;
import shadow.mortar.MortarScope;
import shadow.mortar.Scoped;

@dagger.Module
public abstract class PrintModule {
  @dagger.Module
  public abstract static class MainActivity {
    /**
     * Mortar calls onEnterScope and onExitScope on this object; both loop over the same injected
     * set, so every listener added on entry is removed on exit, while the tracker itself lives on
     * in the logged-in scope.
     */
    @Provides @IntoSet @ForScope(ActivityScope.class) @SingleIn(ActivityScope.class)
    static Scoped scopeHardwarePrinterTrackerListeners(
        final HardwarePrinterTracker hardwarePrinterTracker,
        final Set<HardwarePrinterTracker.Listener> hardwarePrinterTrackerListeners) {
      return new Scoped() {
        @Override public void onEnterScope(MortarScope scope) {
          for (HardwarePrinterTracker.Listener listener : hardwarePrinterTrackerListeners) {
            hardwarePrinterTracker.addListener(listener);
          }
        }

        @Override public void onExitScope() {
          for (HardwarePrinterTracker.Listener listener : hardwarePrinterTrackerListeners) {
            hardwarePrinterTracker.removeListener(listener);
          }
        }
      };
    }

    /**
     * Listeners bound into this set are registered and unregistered by the Scoped hook above, once
     * per activity scope.
     */
    @Binds @IntoSet abstract HardwarePrinterTracker.Listener
    provideHardwarePrinterHudToasterListener(HardwarePrinterHudToaster hudToaster);

    @Binds @IntoSet abstract HardwarePrinterTracker.Listener
    provideHardwarePrinterRenameHandlerListener(HardwarePrinterRenameHandler renameHandler);
  }

  @Provides @SingleIn(LoggedInScope.class)
  static PrintSpooler providePrintSpooler(PayloadRenderer payloadRenderer,
      PrintTargetRouter printTargetRouter, HardwarePrinterTracker hardwarePrinterTracker,
      HardwarePrinterExecutor hardwarePrinterExecutor,
      PrintQueueExecutor printQueueExecutor,
      Set<PrintSpooler.PrintJobStatusListener> initialListeners, Analytics analytics,
      BlockedPrinterLogRunner blockedPrinterAlerter, MainThread mainThread, Clock clock) {
    // The constructor takes printQueueExecutor before hardwarePrinterExecutor, the reverse of this
    // method's parameter order, so keep that order if either signature changes.
    PrintSpooler spooler = new PrintSpooler(payloadRenderer, printTargetRouter,
        hardwarePrinterTracker, printQueueExecutor, hardwarePrinterExecutor, analytics,
        blockedPrinterAlerter, mainThread, clock);

    // Listeners from the multibound set are attached right after construction; an empty set leaves
    // the spooler with none, and more can still be added later.
    for (PrintSpooler.PrintJobStatusListener listener : initialListeners) {
      spooler.addPrintJobStatusListener(listener);
    }

    return spooler;
  }

  @Provides @SingleIn(LoggedInScope.class)
  static HardwarePrinterTracker provideHardwarePrinters(Gson gson,
      @LoggedInSettings RxSharedPreferences rxSharedPreferences, Analytics analytics) {
    // Stores the key-to-HardwareInfo map as JSON under "hardware-info-cache" in the logged-in
    // preferences, with an empty map as the default; the anonymous TypeToken keeps the generic Map
    // type so Gson can rebuild it.
    Preference<Map<String, HardwarePrinter.HardwareInfo>> hardwarePrinterMutablePreferences =
        Preferences.getGsonGeneric(rxSharedPreferences, "hardware-info-cache", gson,
            Collections.emptyMap(), new TypeToken<Map<String, HardwarePrinter.HardwareInfo>>() {});
    return new HardwarePrinterTracker(hardwarePrinterMutablePreferences, analytics);
  }

  @Provides @SingleIn(LoggedInScope.class)
  static StarMicronicsUsbScout provideStarMicronicsUsbScout(Application application,
      MainThread mainThread, UsbManager usbManager, Features features,
      UsbPortMapper usbPortMapper, StarMicronicsPrinter.Factory factory) {
    // Each scout gets its own stoppable named executor, and the thread name tells USB and TCP
    // scanning threads apart.
    return new StarMicronicsUsbScout(application,
        Executors.stoppableNamedThreadExecutor("Sq-STAR MICRONICS USB SCOUT", 10, true),
        mainThread, usbManager, features, usbPortMapper, factory);
  }

  @Provides @SingleIn(LoggedInScope.class)
  static StarMicronicsTcpScout provideStarMicronicsTcpScout(Application application,
      SocketProvider socketProvider, MainThread mainThread, @Main ThreadEnforcer mainThreadEnforcer,
      Clock clock, Features features, Analytics analytics,
      StarMicronicsPrinter.Factory factory) {
    return new StarMicronicsTcpScout(application,
        Executors.stoppableNamedThreadExecutor("Sq-STAR MICRONICS TCP SCOUT", 10, true),
        socketProvider, mainThread, mainThreadEnforcer, clock, features, analytics, factory);
  }

  /**
   * Not scoped, so each injection point gets a new CoroutineScope on the Rpc dispatcher rather
   * than a shared one.
   */
  @Provides @PrinterThread
  static CoroutineScope providePrinterCoroutineScope(@Rpc CoroutineDispatcher dispatcher) {
    return CoroutineScopeKt.CoroutineScope(dispatcher);
  }

  /**
   * Unscoped, so a new RealSocketProvider is made for each injection.
   */
  @Provides static SocketProvider provideSocketProvider() {
    return new SocketProvider.RealSocketProvider();
  }

  @Provides @PrinterStationUuids
  static Preference<Set<String>> provideStationUuids(
      @LoggedInSettings RxSharedPreferences prefs, StringSetPreferenceAdapter adapter) {
    // Set of strings stored under "printer-station-uuids" through the given adapter; it reads as
    // empty until something is written.
    return prefs.getObject("printer-station-uuids", Collections.emptySet(), adapter);
  }

  @dagger.Module public abstract static class Scouts {
    @Provides static PrinterScoutsProvider providePrinterScoutsProvider(
        StarMicronicsTcpScout tcpScout, StarMicronicsUsbScout usbScout,
        EpsonPrinterScouts epsonPrinterScouts) {
      // The set must accept addAll, so the Epson scouts can be appended after the two Star
      // Micronics scouts.
      Set<PrinterScout> printerScouts =
          SquareCollections.asSet(new PrinterScout[] {tcpScout, usbScout});
      printerScouts.addAll(epsonPrinterScouts.getScouts());

      // The set is built once per provider call; the lambda returns that same captured set every
      // time it is asked.
      return () -> printerScouts;
    }
  }
}
