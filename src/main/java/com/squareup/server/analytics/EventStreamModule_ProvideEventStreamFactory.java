/*
 * Dagger factory that supplies the v1 EventStream. It holds one provider per parameter of
 * EventStreamModule.INSTANCE.provideEventStream. get() calls every provider once per invocation
 * and passes the values to the static provideEventStream, which delegates to the module and throws
 * if the module returns null. create is a static alternative to the constructor, and the factory
 * itself caches nothing between get() calls.
 */
package com.squareup.server.analytics;

import android.app.Application;
import android.content.res.Resources;
import android.view.WindowManager;

import com.squareup.analytics.common.ProcessUniqueId;
import com.squareup.eventstream.v1.EventStream;
import com.squareup.util.Device;
import com.squareup.util.PosBuild;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import shadow.com.google.gson.Gson;

/**
 * A {@linkplain Factory factory} for creating EventStreamModule_ProvideEventStreamFactory instances.
 */
public final class EventStreamModule_ProvideEventStreamFactory implements Factory<EventStream> {
  /**
   * Thirteen providers, one per parameter of provideEventStream; their order in the constructor
   * and in create must match the positional arguments passed in get().
   */
  private final Provider<Application> contextProvider;
  /**
   * Supplies the Es1BatchUploader, which sends event batches through EventStreamService.
   */
  private final Provider<Es1BatchUploader> uploaderProvider;
  private final Provider<String> userAgentProvider;
  private final Provider<Gson> gsonProvider;
  private final Provider<String> installationIdProvider;
  private final Provider<WindowManager> windowManagerProvider;
  private final Provider<Device> deviceProvider;
  private final Provider<Resources> resProvider;
  private final Provider<String> productVersionNameProvider;
  /**
   * Boxed here but unboxed to int when get() passes it on, so a provider returning null throws
   * NullPointerException before the module is reached.
   */
  private final Provider<Integer> productVersionCodeProvider;
  private final Provider<String> readerSdkApplicationIdProvider;
  private final Provider<PosBuild> posBuildProvider;
  private final Provider<ProcessUniqueId> processUniqueIdProvider;

  public EventStreamModule_ProvideEventStreamFactory(Provider<Application> contextProvider,
      Provider<Es1BatchUploader> uploaderProvider, Provider<String> userAgentProvider,
      Provider<Gson> gsonProvider, Provider<String> installationIdProvider,
      Provider<WindowManager> windowManagerProvider, Provider<Device> deviceProvider,
      Provider<Resources> resProvider, Provider<String> productVersionNameProvider,
      Provider<Integer> productVersionCodeProvider,
      Provider<String> readerSdkApplicationIdProvider, Provider<PosBuild> posBuildProvider,
      Provider<ProcessUniqueId> processUniqueIdProvider) {
    // The constructor only stores the providers; none is called here, so all dependency lookups
    // wait until get().
    this.contextProvider = contextProvider;
    this.uploaderProvider = uploaderProvider;
    this.userAgentProvider = userAgentProvider;
    this.gsonProvider = gsonProvider;
    this.installationIdProvider = installationIdProvider;
    this.windowManagerProvider = windowManagerProvider;
    this.deviceProvider = deviceProvider;
    this.resProvider = resProvider;
    this.productVersionNameProvider = productVersionNameProvider;
    this.productVersionCodeProvider = productVersionCodeProvider;
    this.readerSdkApplicationIdProvider = readerSdkApplicationIdProvider;
    this.posBuildProvider = posBuildProvider;
    this.processUniqueIdProvider = processUniqueIdProvider;
  }

  /**
   * Java evaluates the arguments left to right, so the providers run in this order and a throwing
   * provider stops the later ones from running.
   */
  @Override public EventStream get() {
    return provideEventStream(contextProvider.get(), uploaderProvider.get(), userAgentProvider.get(),
        gsonProvider.get(), installationIdProvider.get(), windowManagerProvider.get(),
        deviceProvider.get(), resProvider.get(), productVersionNameProvider.get(),
        productVersionCodeProvider.get(), readerSdkApplicationIdProvider.get(),
        posBuildProvider.get(), processUniqueIdProvider.get());
  }

  /**
   * Same as calling the constructor; the providers are stored without being called, so nothing is
   * built until get() runs.
   */
  public static EventStreamModule_ProvideEventStreamFactory create(
      Provider<Application> contextProvider,
      Provider<Es1BatchUploader> uploaderProvider, Provider<String> userAgentProvider,
      Provider<Gson> gsonProvider, Provider<String> installationIdProvider,
      Provider<WindowManager> windowManagerProvider, Provider<Device> deviceProvider,
      Provider<Resources> resProvider, Provider<String> productVersionNameProvider,
      Provider<Integer> productVersionCodeProvider,
      Provider<String> readerSdkApplicationIdProvider, Provider<PosBuild> posBuildProvider,
      Provider<ProcessUniqueId> processUniqueIdProvider) {
    return new EventStreamModule_ProvideEventStreamFactory(contextProvider, uploaderProvider,
        userAgentProvider, gsonProvider, installationIdProvider, windowManagerProvider, deviceProvider,
        resProvider, productVersionNameProvider, productVersionCodeProvider,
        readerSdkApplicationIdProvider, posBuildProvider, processUniqueIdProvider);
  }

  /**
   * Callable without a factory instance; checkNotNull throws a NullPointerException carrying the
   * given message if the module returns null.
   */
  public static EventStream provideEventStream(Application context, Es1BatchUploader uploader,
      String userAgent, Gson gson, String installationId, WindowManager windowManager,
      Device device, Resources res, String productVersionName, int productVersionCode,
      String readerSdkApplicationId, PosBuild posBuild, ProcessUniqueId processUniqueId) {
    return Preconditions.checkNotNull(EventStreamModule.INSTANCE.provideEventStream(context, uploader,
        userAgent, gson, installationId, windowManager, device, res, productVersionName,
        productVersionCode, readerSdkApplicationId, posBuild, processUniqueId),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
