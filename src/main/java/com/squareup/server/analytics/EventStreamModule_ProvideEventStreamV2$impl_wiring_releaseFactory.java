/*
 * Dagger factory that supplies the EventstreamV2 instance. It stores twelve providers, and each
 * get() calls every one of them and hands the values to the static
 * provideEventStreamV2$impl_wiring_release. That method casts the uploader back to
 * Es2BatchUploader, delegates to EventStreamModule.INSTANCE and throws if the module returns null.
 * Unlike the v1 factory it takes no WindowManager, and readerSdkApplicationId comes before the
 * product version name and code.
 */
package com.squareup.server.analytics;

import android.app.Application;
import android.content.res.Resources;

import com.squareup.analytics.common.ProcessUniqueId;
import com.squareup.eventstream.v2.EventstreamV2;
import com.squareup.util.Device;
import com.squareup.util.PosBuild;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import shadow.com.google.gson.Gson;

/**
 * A {@linkplain Factory factory} for creating EventStreamModule_ProvideEventStreamV2$impl_wiring_releaseFactory instances.
 */
public final class EventStreamModule_ProvideEventStreamV2$impl_wiring_releaseFactory implements Factory<EventstreamV2> {
  /**
   * One provider per module parameter; the constructor, create and get() must list them in the
   * same order because they are matched by position.
   */
  private final Provider<Application> contextProvider;
  private final Provider<Es2BatchUploader> uploaderProvider;
  private final Provider<String> userAgentProvider;
  private final Provider<Gson> gsonProvider;
  private final Provider<String> installationIdProvider;
  private final Provider<Device> deviceProvider;
  private final Provider<Resources> resProvider;
  /**
   * Declared between res and productVersionName, matching this module method's parameter order,
   * which differs from the v1 factory's.
   */
  private final Provider<String> readerSdkApplicationIdProvider;
  private final Provider<String> productVersionNameProvider;
  /**
   * Unboxed to int in get(); a null from this provider throws NullPointerException before the
   * module runs.
   */
  private final Provider<Integer> productVersionCodeProvider;
  private final Provider<PosBuild> posBuildProvider;
  private final Provider<ProcessUniqueId> processUniqueIdProvider;

  public EventStreamModule_ProvideEventStreamV2$impl_wiring_releaseFactory(
      Provider<Application> contextProvider,
      Provider<Es2BatchUploader> uploaderProvider,
      Provider<String> userAgentProvider,
      Provider<Gson> gsonProvider,
      Provider<String> installationIdProvider,
      Provider<Device> deviceProvider,
      Provider<Resources> resProvider,
      Provider<String> readerSdkApplicationIdProvider,
      Provider<String> productVersionNameProvider,
      Provider<Integer> productVersionCodeProvider,
      Provider<PosBuild> posBuildProvider,
      Provider<ProcessUniqueId> processUniqueIdProvider) {
    // Providers are only stored here; none is invoked until get().
    this.contextProvider = contextProvider;
    this.uploaderProvider = uploaderProvider;
    this.userAgentProvider = userAgentProvider;
    this.gsonProvider = gsonProvider;
    this.installationIdProvider = installationIdProvider;
    this.deviceProvider = deviceProvider;
    this.resProvider = resProvider;
    this.readerSdkApplicationIdProvider = readerSdkApplicationIdProvider;
    this.productVersionNameProvider = productVersionNameProvider;
    this.productVersionCodeProvider = productVersionCodeProvider;
    this.posBuildProvider = posBuildProvider;
    this.processUniqueIdProvider = processUniqueIdProvider;
  }

  /**
   * Arguments are evaluated left to right, so the providers are called in declaration order and a
   * throwing provider prevents the later ones from running.
   */
  @Override public EventstreamV2 get() {
    return provideEventStreamV2$impl_wiring_release(contextProvider.get(), uploaderProvider.get(), userAgentProvider.get(), gsonProvider.get(), installationIdProvider.get(), deviceProvider.get(), resProvider.get(), readerSdkApplicationIdProvider.get(), productVersionNameProvider.get(), productVersionCodeProvider.get(), posBuildProvider.get(), processUniqueIdProvider.get());
  }

  /**
   * Equivalent to the constructor; nothing is fetched until get().
   */
  public static EventStreamModule_ProvideEventStreamV2$impl_wiring_releaseFactory create(
      Provider<Application> contextProvider,
      Provider<Es2BatchUploader> uploaderProvider,
      Provider<String> userAgentProvider,
      Provider<Gson> gsonProvider,
      Provider<String> installationIdProvider,
      Provider<Device> deviceProvider,
      Provider<Resources> resProvider,
      Provider<String> readerSdkApplicationIdProvider,
      Provider<String> productVersionNameProvider,
      Provider<Integer> productVersionCodeProvider,
      Provider<PosBuild> posBuildProvider,
      Provider<ProcessUniqueId> processUniqueIdProvider) {
    return new EventStreamModule_ProvideEventStreamV2$impl_wiring_releaseFactory(contextProvider, uploaderProvider, userAgentProvider, gsonProvider, installationIdProvider, deviceProvider, resProvider, readerSdkApplicationIdProvider, productVersionNameProvider, productVersionCodeProvider, posBuildProvider, processUniqueIdProvider);
  }

  /**
   * The uploader parameter is typed Object and cast to Es2BatchUploader, which is package-private;
   * passing any other type throws ClassCastException. A null module result becomes a
   * NullPointerException with the given message.
   */
  public static EventstreamV2 provideEventStreamV2$impl_wiring_release(Application context, Object uploader, String userAgent, Gson gson, String installationId, Device device, Resources res, String readerSdkApplicationId, String productVersionName, int productVersionCode, PosBuild posBuild, ProcessUniqueId processUniqueId) {
    return Preconditions.checkNotNull(EventStreamModule.INSTANCE.provideEventStreamV2$impl_wiring_release(context, (Es2BatchUploader) uploader, userAgent, gson, installationId, device, res, readerSdkApplicationId, productVersionName, productVersionCode, posBuild, processUniqueId), "Cannot return null from a non-@Nullable @Provides method");
  }
}
