/*
 * Builds the app-scoped CdpAnalyticsFactory that sends events to the Customer Data Platform, and
 * registers it through Dagger. The main provider takes the CdpClient creation function as a
 * parameter. The provider qualified with @RealCdp calls it with CdpClient.Companion::create. It
 * creates a logger, builds one CdpClient.Config from app metadata and hands both the config and
 * the delegate to RealCdpAnalyticsFactory. Two private helpers feed the config: one maps the build
 * flavor to an eventstream build type, and one wraps the computation Scheduler as an
 * ExecutorService.
 */
package com.squareup.cdphelper

import android.app.Application
import android.content.res.Resources
import com.f2prateek.rx.preferences2.Preference
import com.squareup.ReaderSdkApplicationId
import com.squareup.analytics.common.ProcessUniqueId
import com.squareup.cdp.CdpClient
import com.squareup.dagger.AppScope
import com.squareup.dagger.SingleIn
import com.squareup.eventstream.BaseEventstream
import com.squareup.eventstream.EventStreamLog
import com.squareup.http.UnauthenticatedClient
import com.squareup.logging.RemoteLog
import com.squareup.sdk.reader.api.R
import com.squareup.settings.InstallationId
import com.squareup.settings.OnboardRedirect
import com.squareup.thread.Computation
import com.squareup.util.BuildFlavor
import com.squareup.util.allMethodsThrowUnsupportedOperation
import com.squareup.util.PosBuild
import com.squareup.util.ProductVersionCode
import com.squareup.util.ProductVersionName
import dagger.Module
import dagger.Provides
import io.reactivex.Scheduler
import java.io.File
import java.util.Locale
import java.util.concurrent.ExecutorService
import javax.inject.Provider
import shadow.com.squareup.anvil.annotations.ContributesTo
import shadow.okhttp3.OkHttpClient
import shadow.timber.log.Timber

/**
 * Provides dependencies for sending events to the **Customer Data Platform (CDP)**.
 */
@ContributesTo(AppScope::class)
@Module
object CdpHelperModule {

  /**
   * Scoped as a singleton in AppScope. The createClientDelegate is passed unchanged to
   * RealCdpAnalyticsFactory along with the config built below.
   */
  @SingleIn(AppScope::class)
  @Provides @JvmSuppressWildcards
  fun provideCdpAnalyticsFactory(
    application: Application,
    @InstallationId installationId: String,
    res: Resources,
    @ProductVersionName productVersionName: String,
    @ProductVersionCode productVersionCode: Int,
    @ReaderSdkApplicationId readerSdkApplicationId: String?,
    posBuild: PosBuild,
    processUniqueId: ProcessUniqueId,
    @Computation scheduler: Scheduler,
    @UnauthenticatedClient okHttp: OkHttpClient,
    localeProvider: Provider<Locale>,
    @OnboardRedirect onboardRedirectSettings: Preference<String>,
    createClientDelegate: (CdpClient.Config) -> CdpClient
  ): CdpAnalyticsFactory {
    // Connects EventStreamLog to the app's logging: plain messages go to Timber at debug level,
    // and reported throwables go to RemoteLog as warnings.
    val logger = object : EventStreamLog {
      // The message acts as a format string, and args is spread back into Timber's vararg so its
      // placeholders get filled.
      override fun log(message: String, vararg args: Any) {
        Timber.d(message, *args)
      }

      override fun report(throwable: Throwable) {
        RemoteLog.w(throwable, "A problem occurred processing CDP events.")
      }
    }

    // Because the build type depends only on whether readerSdkApplicationId is non-null and on the
    // flavor, any Reader SDK build is tagged RELEASE even when posBuild is a beta or development
    // flavor.
    val clientConfig = CdpClient.Config(
      application,
      res.getString(R.string.eventstream_product_name),
      "{placeholder}",
      getBuildType(posBuild, readerSdkApplicationId != null),
      callFactory = okHttp,
      cdpEventLogger = logger,
      installationId = installationId,
      versionName = productVersionName,
      versionCode = productVersionCode,
      executor = scheduler.asExecutorService(),
      // The null device stands in for a cache directory.
      cachePath = File("/dev/null"),
      appProcessId = processUniqueId.uniqueId
    )

    // A non-null Reader SDK id is copied into the subject, and the subject's other fields are
    // kept. When the id is null, the default subject stays as it is.
    return RealCdpAnalyticsFactory(
      application,
      clientConfig,
      localeProvider,
      onboardRedirectSettings,
      createClientDelegate
    ).apply {
      // We want to associate the readerSdkAppId too if available
      readerSdkApplicationId?.let { subject = subject.copy(readerSdkAppId = it) }
    }
  }

  /** Provides a factory whose clients are created by [CdpClient.Companion.create]. */
  @RealCdp
  @SingleIn(AppScope::class)
  @Provides
  fun provideCdpAnalyticsFactoryOnlyRealCdp(
    application: Application,
    @InstallationId installationId: String,
    res: Resources,
    @ProductVersionName productVersionName: String,
    @ProductVersionCode productVersionCode: Int,
    @ReaderSdkApplicationId readerSdkApplicationId: String?,
    posBuild: PosBuild,
    processUniqueId: ProcessUniqueId,
    @Computation scheduler: Scheduler,
    @UnauthenticatedClient okHttp: OkHttpClient,
    localeProvider: Provider<Locale>,
    @OnboardRedirect onboardRedirectSettings: Preference<String>
  ): CdpAnalyticsFactory = provideCdpAnalyticsFactory(
    application,
    installationId,
    res,
    productVersionName,
    productVersionCode,
    readerSdkApplicationId,
    posBuild,
    processUniqueId,
    scheduler,
    okHttp,
    localeProvider,
    onboardRedirectSettings,
    CdpClient.Companion::create
  )

  // Reader SDK builds always report as release builds.
  private fun getBuildType(posBuild: PosBuild, isReaderSdk: Boolean): BaseEventstream.BuildType =
    if (isReaderSdk) {
      BaseEventstream.BuildType.RELEASE
    } else {
      // Only RELEASE, BETA and DEVELOPMENT are mapped. Any other flavor throws
      // EnumConstantNotPresentException, which makes providing the factory fail.
      when (posBuild.buildFlavor) {
        BuildFlavor.RELEASE -> BaseEventstream.BuildType.RELEASE
        BuildFlavor.BETA -> BaseEventstream.BuildType.BETA
        BuildFlavor.DEVELOPMENT -> BaseEventstream.BuildType.DEVELOPMENT
        else -> throw EnumConstantNotPresentException(BuildFlavor::class.java, "Couldn't match build type.")
      }
    }

  /**
   * Every ExecutorService method not overridden here is delegated to the object returned by
   * allMethodsThrowUnsupportedOperation.
   */
  private fun Scheduler.asExecutorService() =
    object : ExecutorService by allMethodsThrowUnsupportedOperation(ExecutorService::class.java, null) {
      // Each runnable is scheduled immediately on the Scheduler. The returned Disposable is
      // dropped, so a task can't be cancelled through this executor.
      override fun execute(command: Runnable) {
        scheduleDirect(command)
      }

      // Does nothing, so the shared computation Scheduler keeps running even after something shuts
      // down the config's executor.
      override fun shutdown() = Unit
    }
}
