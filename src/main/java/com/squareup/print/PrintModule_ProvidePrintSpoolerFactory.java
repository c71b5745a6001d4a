/*
 * Builds PrintSpooler instances for Dagger from ten Providers, one per argument of
 * PrintModule.providePrintSpooler. get() reads each provider in parameter order and passes the
 * values to the static providePrintSpooler, which casts the queue executor back to its type and
 * calls the module method. This class keeps no instance between calls, so any reuse of the spooler
 * depends on how this factory is wrapped.
 */
package com.squareup.print;

import com.squareup.analytics.Analytics;
import com.squareup.thread.executor.MainThread;
import com.squareup.util.Clock;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.Set;

import javax.inject.Provider;

/**
 * Each get() builds a new spooler from freshly fetched dependencies; it does not cache.
 */
public final class PrintModule_ProvidePrintSpoolerFactory implements Factory<PrintSpooler> {
  private final Provider<PayloadRenderer> rendererProvider;

  private final Provider<PrintTargetRouter> printTargetRouterProvider;

  private final Provider<HardwarePrinterTracker> hardwarePrinterTrackerProvider;

  private final Provider<HardwarePrinterExecutor> hardwarePrinterExecutorProvider;

  private final Provider<PrintQueueExecutor> printQueueExecutorProvider;

  private final Provider<Set<PrintSpooler.PrintJobStatusListener>> initialListenersProvider;

  private final Provider<Analytics> analyticsProvider;

  private final Provider<BlockedPrinterLogRunner> blockedPrinterLogRunnerProvider;

  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Clock> clockProvider;

  /**
   * Providers are stored and not called here, so building the factory resolves no dependencies.
   */
  public PrintModule_ProvidePrintSpoolerFactory(Provider<PayloadRenderer> rendererProvider,
      Provider<PrintTargetRouter> printTargetRouterProvider,
      Provider<HardwarePrinterTracker> hardwarePrinterTrackerProvider,
      Provider<HardwarePrinterExecutor> hardwarePrinterExecutorProvider,
      Provider<PrintQueueExecutor> printQueueExecutorProvider,
      Provider<Set<PrintSpooler.PrintJobStatusListener>> initialListenersProvider,
      Provider<Analytics> analyticsProvider,
      Provider<BlockedPrinterLogRunner> blockedPrinterLogRunnerProvider,
      Provider<MainThread> mainThreadProvider, Provider<Clock> clockProvider) {
    this.rendererProvider = rendererProvider;
    this.printTargetRouterProvider = printTargetRouterProvider;
    this.hardwarePrinterTrackerProvider = hardwarePrinterTrackerProvider;
    this.hardwarePrinterExecutorProvider = hardwarePrinterExecutorProvider;
    this.printQueueExecutorProvider = printQueueExecutorProvider;
    this.initialListenersProvider = initialListenersProvider;
    this.analyticsProvider = analyticsProvider;
    this.blockedPrinterLogRunnerProvider = blockedPrinterLogRunnerProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.clockProvider = clockProvider;
  }

  @Override
  public PrintSpooler get() {
    // Calls each provider exactly once per get(), in the module method's parameter order.
    return providePrintSpooler(rendererProvider.get(), printTargetRouterProvider.get(),
        hardwarePrinterTrackerProvider.get(), hardwarePrinterExecutorProvider.get(),
        printQueueExecutorProvider.get(), initialListenersProvider.get(), analyticsProvider.get(),
        blockedPrinterLogRunnerProvider.get(), mainThreadProvider.get(), clockProvider.get());
  }

  /**
   * Static entry point that does the same as the constructor.
   */
  public static PrintModule_ProvidePrintSpoolerFactory create(
      Provider<PayloadRenderer> rendererProvider,
      Provider<PrintTargetRouter> printTargetRouterProvider,
      Provider<HardwarePrinterTracker> hardwarePrinterTrackerProvider,
      Provider<HardwarePrinterExecutor> hardwarePrinterExecutorProvider,
      Provider<PrintQueueExecutor> printQueueExecutorProvider,
      Provider<Set<PrintSpooler.PrintJobStatusListener>> initialListenersProvider,
      Provider<Analytics> analyticsProvider,
      Provider<BlockedPrinterLogRunner> blockedPrinterLogRunnerProvider,
      Provider<MainThread> mainThreadProvider, Provider<Clock> clockProvider) {
    return new PrintModule_ProvidePrintSpoolerFactory(rendererProvider, printTargetRouterProvider,
        hardwarePrinterTrackerProvider, hardwarePrinterExecutorProvider, printQueueExecutorProvider,
        initialListenersProvider, analyticsProvider, blockedPrinterLogRunnerProvider,
        mainThreadProvider, clockProvider);
  }

  /**
   * printQueueExecutor is typed Object and cast to PrintQueueExecutor below; passing any other
   * type throws ClassCastException.
   */
  public static PrintSpooler providePrintSpooler(PayloadRenderer payloadRenderer,
      PrintTargetRouter printTargetRouter, HardwarePrinterTracker hardwarePrinterTracker,
      HardwarePrinterExecutor hardwarePrinterExecutor, Object printQueueExecutor,
      Set<PrintSpooler.PrintJobStatusListener> initialListeners, Analytics analytics,
      BlockedPrinterLogRunner blockedPrinterAlerter, MainThread mainThread, Clock clock) {
    // A null result would fail here with the message given; the module method always returns a
    // newly built spooler.
    return Preconditions.checkNotNull(PrintModule.providePrintSpooler(payloadRenderer, printTargetRouter,
        hardwarePrinterTracker, hardwarePrinterExecutor, (PrintQueueExecutor) printQueueExecutor,
        initialListeners, analytics, blockedPrinterAlerter, mainThread, clock), "Cannot return null from a non-@Nullable @Provides method");
  }
}
