/*
 * Fills the sixteen dependency fields of a QueueService after it exists, by assigning the fields
 * directly. One javax.inject Provider per field is captured at construction, through either the
 * constructor or the create factory. Later, injectMembers calls get on each provider once and
 * hands the result to the matching static inject method. Each static inject method does a single
 * field assignment and can be called on its own, so one field can be set without going through the
 * providers.
 */
package com.squareup.queue;

import com.f2prateek.rx.preferences2.Preference;
import com.squareup.account.LegacyAuthenticator;
import com.squareup.backgroundjob.BackgroundJobManager;
import com.squareup.badbus.BadEventSink;
import com.squareup.connectivity.ConnectivityMonitor;
import com.squareup.foregroundservice.ForegroundServiceStarter;
import com.squareup.logging.RemoteLogger;
import com.squareup.queue.retrofit.RetrofitQueue;
import com.squareup.server.SessionExpiredHandler;
import com.squareup.settings.server.Features;
import com.squareup.thread.executor.MainThread;
import com.squareup.util.Clock;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

import shadow.com.google.gson.Gson;
import shadow.com.squareup.mortar.LoggedInMortarContext;

/**
 * Every provider field is final and set only here, so one injector can inject any number of
 * QueueService instances. Each instance receives whatever the providers return at the moment it is
 * injected.
 */
public final class QueueService_MembersInjector implements MembersInjector<QueueService> {
  /**
   * Providers are stored rather than values, so nothing is resolved until injectMembers runs. A
   * dependency that is costly or not yet available when the injector is built is only requested
   * when a service is injected.
   */
  private final Provider<LegacyAuthenticator> authenticatorProvider;

  private final Provider<Clock> clockProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<BadEventSink> eventSinkProvider;

  private final Provider<SessionExpiredHandler> sessionExpiredHandlerProvider;

  private final Provider<ConnectivityMonitor> connectivityMonitorProvider;

  private final Provider<BackgroundJobManager> jobManagerProvider;

  /**
   * Supplies the TaskWatcher bound under the LoggedOut qualifier (see injectLoggedOutTaskWatcher),
   * which is a separate binding from any unqualified TaskWatcher.
   */
  private final Provider<TaskWatcher> loggedOutTaskWatcherProvider;

  /**
   * Supplies the RetrofitQueue carrying the CrossSessionStoreAndForwardTasks qualifier, so the
   * service receives that particular queue rather than another RetrofitQueue binding.
   */
  private final Provider<RetrofitQueue> storeAndForwardQueueProvider;

  private final Provider<RemoteLogger> remoteLoggerProvider;

  private final Provider<ForegroundServiceStarter> foregroundServiceStarterProvider;

  private final Provider<QueueServiceStarter> queueServiceStarterProvider;

  /**
   * Yields the Preference object itself, qualified with LastQueueServiceStart, not a Long read
   * from it. The service can therefore read and write the stored value later instead of holding a
   * snapshot taken at injection time.
   */
  private final Provider<Preference<Long>> lastQueueServiceStartProvider;

  private final Provider<Features> featuresProvider;

  private final Provider<MainThread> mainThreadProvider;

  private final Provider<LoggedInMortarContext> loggedInMortarContextProvider;

  /**
   * Parameter order matches the field order and create's order. Every provider has a distinct type
   * argument, so swapping two arguments fails to compile instead of silently crossing wires.
   */
  public QueueService_MembersInjector(
      Provider<LegacyAuthenticator> authenticatorProvider,
      Provider<Clock> clockProvider,
      Provider<Gson> gsonProvider,
      Provider<BadEventSink> eventSinkProvider,
      Provider<SessionExpiredHandler> sessionExpiredHandlerProvider,
      Provider<ConnectivityMonitor> connectivityMonitorProvider,
      Provider<BackgroundJobManager> jobManagerProvider,
      Provider<TaskWatcher> loggedOutTaskWatcherProvider,
      Provider<RetrofitQueue> storeAndForwardQueueProvider,
      Provider<RemoteLogger> remoteLoggerProvider,
      Provider<ForegroundServiceStarter> foregroundServiceStarterProvider,
      Provider<QueueServiceStarter> queueServiceStarterProvider,
      Provider<Preference<Long>> lastQueueServiceStartProvider,
      Provider<Features> featuresProvider,
      Provider<MainThread> mainThreadProvider,
      Provider<LoggedInMortarContext> loggedInMortarContextProvider) {
    this.authenticatorProvider = authenticatorProvider;
    this.clockProvider = clockProvider;
    this.gsonProvider = gsonProvider;
    this.eventSinkProvider = eventSinkProvider;
    this.sessionExpiredHandlerProvider = sessionExpiredHandlerProvider;
    this.connectivityMonitorProvider = connectivityMonitorProvider;
    this.jobManagerProvider = jobManagerProvider;
    this.loggedOutTaskWatcherProvider = loggedOutTaskWatcherProvider;
    this.storeAndForwardQueueProvider = storeAndForwardQueueProvider;
    this.remoteLoggerProvider = remoteLoggerProvider;
    this.foregroundServiceStarterProvider = foregroundServiceStarterProvider;
    this.queueServiceStarterProvider = queueServiceStarterProvider;
    this.lastQueueServiceStartProvider = lastQueueServiceStartProvider;
    this.featuresProvider = featuresProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.loggedInMortarContextProvider = loggedInMortarContextProvider;
  }

  /**
   * Static factory that only forwards to the constructor with the same arguments in the same
   * order. Keep both parameter lists identical when adding or removing a dependency.
   */
  public static MembersInjector<QueueService> create(
      Provider<LegacyAuthenticator> authenticatorProvider,
      Provider<Clock> clockProvider,
      Provider<Gson> gsonProvider,
      Provider<BadEventSink> eventSinkProvider,
      Provider<SessionExpiredHandler> sessionExpiredHandlerProvider,
      Provider<ConnectivityMonitor> connectivityMonitorProvider,
      Provider<BackgroundJobManager> jobManagerProvider,
      Provider<TaskWatcher> loggedOutTaskWatcherProvider,
      Provider<RetrofitQueue> storeAndForwardQueueProvider,
      Provider<RemoteLogger> remoteLoggerProvider,
      Provider<ForegroundServiceStarter> foregroundServiceStarterProvider,
      Provider<QueueServiceStarter> queueServiceStarterProvider,
      Provider<Preference<Long>> lastQueueServiceStartProvider,
      Provider<Features> featuresProvider,
      Provider<MainThread> mainThreadProvider,
      Provider<LoggedInMortarContext> loggedInMortarContextProvider) {
    return new QueueService_MembersInjector(
        authenticatorProvider,
        clockProvider,
        gsonProvider,
        eventSinkProvider,
        sessionExpiredHandlerProvider,
        connectivityMonitorProvider,
        jobManagerProvider,
        loggedOutTaskWatcherProvider,
        storeAndForwardQueueProvider,
        remoteLoggerProvider,
        foregroundServiceStarterProvider,
        queueServiceStarterProvider,
        lastQueueServiceStartProvider,
        featuresProvider,
        mainThreadProvider,
        loggedInMortarContextProvider);
  }

  /**
   * Calls get on each provider once per call and assigns the fields in declaration order. A
   * provider may build its dependency on demand, so this order also decides which dependencies are
   * created first. If any get throws, the fields assigned before it stay set and the later ones
   * stay unset, leaving the service partly injected.
   */
  @Override
  public void injectMembers(QueueService instance) {
    injectAuthenticator(instance, authenticatorProvider.get());
    injectClock(instance, clockProvider.get());
    injectGson(instance, gsonProvider.get());
    injectEventSink(instance, eventSinkProvider.get());
    injectSessionExpiredHandler(instance, sessionExpiredHandlerProvider.get());
    injectConnectivityMonitor(instance, connectivityMonitorProvider.get());
    injectJobManager(instance, jobManagerProvider.get());
    injectLoggedOutTaskWatcher(instance, loggedOutTaskWatcherProvider.get());
    injectStoreAndForwardQueue(instance, storeAndForwardQueueProvider.get());
    injectRemoteLogger(instance, remoteLoggerProvider.get());
    injectForegroundServiceStarter(instance, foregroundServiceStarterProvider.get());
    injectQueueServiceStarter(instance, queueServiceStarterProvider.get());
    injectLastQueueServiceStart(instance, lastQueueServiceStartProvider.get());
    injectFeatures(instance, featuresProvider.get());
    injectMainThread(instance, mainThreadProvider.get());
    injectLoggedInMortarContext(instance, loggedInMortarContextProvider.get());
  }

  /**
   * Each static inject method is one plain assignment with no null check, so a null from a
   * provider is stored as null. InjectedFieldSignature names the target field by its fully
   * qualified path.
   */
  @InjectedFieldSignature("com.squareup.queue.QueueService.authenticator")
  public static void injectAuthenticator(
      QueueService instance, LegacyAuthenticator authenticator) {
    instance.authenticator = authenticator;
  }

  @InjectedFieldSignature("com.squareup.queue.QueueService.clock")
  public static void injectClock(QueueService instance, Clock clock) {
    instance.clock = clock;
  }

  @InjectedFieldSignature("com.squareup.queue.QueueService.gson")
  public static void injectGson(QueueService instance, Gson gson) {
    instance.gson = gson;
  }

  @InjectedFieldSignature("com.squareup.queue.QueueService.eventSink")
  public static void injectEventSink(QueueService instance, BadEventSink eventSink) {
    instance.eventSink = eventSink;
  }

  @InjectedFieldSignature("com.squareup.queue.QueueService.sessionExpiredHandler")
  public static void injectSessionExpiredHandler(
      QueueService instance, SessionExpiredHandler sessionExpiredHandler) {
    instance.sessionExpiredHandler = sessionExpiredHandler;
  }

  @InjectedFieldSignature("com.squareup.queue.QueueService.connectivityMonitor")
  public static void injectConnectivityMonitor(
      QueueService instance, ConnectivityMonitor connectivityMonitor) {
    instance.connectivityMonitor = connectivityMonitor;
  }

  @InjectedFieldSignature("com.squareup.queue.QueueService.jobManager")
  public static void injectJobManager(QueueService instance, BackgroundJobManager jobManager) {
    instance.jobManager = jobManager;
  }

  /**
   * The parameter is declared as Object and cast to TaskWatcher, so a value of another type fails
   * here with ClassCastException rather than at compile time. LoggedOut marks which binding
   * supplies it.
   */
  @LoggedOut
  @InjectedFieldSignature("com.squareup.queue.QueueService.loggedOutTaskWatcher")
  public static void injectLoggedOutTaskWatcher(
      QueueService instance, Object loggedOutTaskWatcher) {
    instance.loggedOutTaskWatcher = (TaskWatcher) loggedOutTaskWatcher;
  }

  /**
   * The CrossSessionStoreAndForwardTasks qualifier ties this field to the same RetrofitQueue
   * binding that storeAndForwardQueueProvider supplies.
   */
  @CrossSessionStoreAndForwardTasks
  @InjectedFieldSignature("com.squareup.queue.QueueService.storeAndForwardQueue")
  public static void injectStoreAndForwardQueue(
      QueueService instance, RetrofitQueue storeAndForwardQueue) {
    instance.storeAndForwardQueue = storeAndForwardQueue;
  }

  @InjectedFieldSignature("com.squareup.queue.QueueService.remoteLogger")
  public static void injectRemoteLogger(QueueService instance, RemoteLogger remoteLogger) {
    instance.remoteLogger = remoteLogger;
  }

  @InjectedFieldSignature("com.squareup.queue.QueueService.foregroundServiceStarter")
  public static void injectForegroundServiceStarter(
      QueueService instance, ForegroundServiceStarter foregroundServiceStarter) {
    instance.foregroundServiceStarter = foregroundServiceStarter;
  }

  @InjectedFieldSignature("com.squareup.queue.QueueService.queueServiceStarter")
  public static void injectQueueServiceStarter(
      QueueService instance, QueueServiceStarter queueServiceStarter) {
    instance.queueServiceStarter = queueServiceStarter;
  }

  /**
   * Stores the Preference handle qualified by LastQueueServiceStart, so later reads and writes of
   * the stored Long all go through this one handle.
   */
  @LastQueueServiceStart
  @InjectedFieldSignature("com.squareup.queue.QueueService.lastQueueServiceStart")
  public static void injectLastQueueServiceStart(
      QueueService instance, Preference<Long> lastQueueServiceStart) {
    instance.lastQueueServiceStart = lastQueueServiceStart;
  }

  @InjectedFieldSignature("com.squareup.queue.QueueService.features")
  public static void injectFeatures(QueueService instance, Features features) {
    instance.features = features;
  }

  @InjectedFieldSignature("com.squareup.queue.QueueService.mainThread")
  public static void injectMainThread(QueueService instance, MainThread mainThread) {
    instance.mainThread = mainThread;
  }

  @InjectedFieldSignature("com.squareup.queue.QueueService.loggedInMortarContext")
  public static void injectLoggedInMortarContext(
      QueueService instance, LoggedInMortarContext loggedInMortarContext) {
    instance.loggedInMortarContext = loggedInMortarContext;
  }
}
