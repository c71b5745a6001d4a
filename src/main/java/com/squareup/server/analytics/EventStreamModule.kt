/*
 * A Dagger module that supplies app-wide single instances of the v1 and v2 analytics event-stream
 * clients, plus the network service used to upload events in production. Both providers build
 * their client the same way. They choose a build type, create a builder from the product name, a
 * Gson-backed serializer and an uploader, and add version info only for Reader SDK. They then
 * attach the git SHA, installation id, user agent, the shared logger and a process-unique session
 * token. After build(), device facts are written into the stream's state as string common
 * properties: v1 records display and build details, and v2 records only the tablet flag and year
 * class. The nested Prod module binds EventStreamService to an unauthenticated Retrofit creator.
 */
package com.squareup.server.analytics

import android.app.Application
import android.content.res.Resources
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager
import com.squareup.ReaderSdkApplicationId
import com.squareup.Register
import com.squareup.analytics.common.ProcessUniqueId
import com.squareup.api.RetrofitUnauthenticated
import com.squareup.api.ServiceCreator
import com.squareup.dagger.AppScope
import com.squareup.dagger.SingleIn
import com.squareup.eventstream.BaseEventstream.BuildType
import com.squareup.eventstream.EventStreamLog
import com.squareup.eventstream.es1.gson.GsonEs1JsonSerializer
import com.squareup.eventstream.es2.gson.GsonEs2JsonSerializer
import com.squareup.eventstream.v1.EventStream
import com.squareup.eventstream.v2.EventstreamV2
import com.squareup.http.useragent.UserAgent
import com.squareup.logging.RemoteLog
import com.squareup.sdk.reader.api.R
import com.squareup.settings.InstallationId
import com.squareup.util.BuildFlavor
import com.squareup.util.Device
import com.squareup.util.PosBuild
import com.squareup.util.ProductVersionCode
import com.squareup.util.ProductVersionName
import dagger.Module
import dagger.Provides
import kotlin.math.roundToInt
import kotlin.math.sqrt
import shadow.com.facebook.device.yearclass.YearClass
import shadow.com.google.gson.Gson
import shadow.timber.log.Timber

@Module
object EventStreamModule {
  @Provides
  @SingleIn(AppScope::class)
  fun provideEventStream(
    context: Application,
    uploader: Es1BatchUploader,
    @UserAgent userAgent: String,
    @Register gson: Gson,
    @InstallationId installationId: String,
    windowManager: WindowManager,
    device: Device,
    res: Resources,
    @ProductVersionName productVersionName: String,
    @ProductVersionCode productVersionCode: Int,
    @ReaderSdkApplicationId readerSdkApplicationId: String?,
    posBuild: PosBuild,
    processUniqueId: ProcessUniqueId
  ): EventStream {
    // Reader SDK mode depends only on whether an application id was injected. This one flag
    // controls the build type, whether version info is set, and whether sq_app_id is recorded.
    val isReaderSdk = readerSdkApplicationId != null
    val builder = EventStream.Builder(
        context, res.getString(R.string.eventstream_product_name),
        getBuildType(posBuild, isReaderSdk),
        GsonEs1JsonSerializer(gson), uploader
    )
    // Outside Reader SDK, version code and name are left unset on the builder.
    if (isReaderSdk) {
      builder.versionCode(productVersionCode)
          .versionName(productVersionName)
    }
    // The session token comes from ProcessUniqueId, which ties the events to the current process.
    val eventStream = builder.gitSha(posBuild.gitSha)
        .installationId(installationId)
        .userAgent(userAgent)
        .log(logger)
        .sessionToken(processUniqueId.uniqueId)
        .build()

    // getMetrics fills the DisplayMetrics object it is given in place, so the object must exist
    // before the call.
    val display = windowManager.defaultDisplay
    val displayMetrics = DisplayMetrics()
    display.getMetrics(displayMetrics)
    // Common properties are added to the state after build() and are stored as strings, which is
    // why every value is converted with toString.
    val state = eventStream.state()
    state.setCommonProperty("density_dpi", displayMetrics.densityDpi.toString())
    state.setCommonProperty("diagonal_bucket", diagonalBucket(displayMetrics).toString())
    state.setCommonProperty("is_tablet", device.isTablet.toString())
    state.setCommonProperty("build_device", Build.DEVICE)
    state.setCommonProperty("build_product", Build.PRODUCT)
    state.setCommonProperty("cpu_abi", Build.CPU_ABI)
    state.setCommonProperty("cpu_abi2", Build.CPU_ABI2)
    state.setCommonProperty("build_incremental_version", Build.VERSION.INCREMENTAL)
    // Build.VERSION.SECURITY_PATCH exists only from API 23 (M), so older devices skip this
    // property.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      state.setCommonProperty("build_security_patch", Build.VERSION.SECURITY_PATCH)
    }

    val yearClass = YearClass.get(context)
    state.setCommonProperty("year_class", yearClass.toString())
    if (isReaderSdk) {
      // The !! here cannot throw, because this branch runs only when the id was non-null.
      state.setCommonProperty("sq_app_id", readerSdkApplicationId!!)
    }

    return eventStream
  }

  /**
   * Follows the same builder sequence as the v1 provider but uses the ES2 serializer and uploader.
   * It records fewer common properties, each with an android_device_ prefix, and no display or
   * Build details.
   */
  @Provides
  @SingleIn(AppScope::class)
  internal fun provideEventStreamV2(
    context: Application,
    uploader: Es2BatchUploader,
    @UserAgent userAgent: String,
    @Register gson: Gson,
    @InstallationId installationId: String,
    device: Device,
    res: Resources,
    @ReaderSdkApplicationId readerSdkApplicationId: String?,
    @ProductVersionName productVersionName: String,
    @ProductVersionCode productVersionCode: Int,
    posBuild: PosBuild,
    processUniqueId: ProcessUniqueId
  ): EventstreamV2 {

    val isReaderSdk = readerSdkApplicationId != null

    val builder = EventstreamV2.Builder(
        context,
        res.getString(R.string.eventstream_product_name),
        getBuildType(posBuild, isReaderSdk),
        GsonEs2JsonSerializer(gson),
        uploader
    )

    if (isReaderSdk) {
      builder.versionCode(productVersionCode)
          .versionName(productVersionName)
    }

    val eventStream = builder.gitSha(posBuild.gitSha)
        .installationId(installationId)
        .userAgent(userAgent)
        .log(logger)
        .sessionToken(processUniqueId.uniqueId)
        .build()

    val state = eventStream.state()
    state.setCommonProperty("android_device_is_tablet", device.isTablet.toString())
    state.setCommonProperty("android_device_year_class", YearClass.get(context).toString())
    if (isReaderSdk) {
      state.setCommonProperty("sq_app_id", readerSdkApplicationId!!)
    }

    return eventStream
  }

  /**
   * Reader SDK builds always report RELEASE, whatever the build flavor. Otherwise each flavor maps
   * to the build type of the same name. Any other flavor throws EnumConstantNotPresentException,
   * which makes both event-stream providers fail at injection.
   */
  private fun getBuildType(
    posBuild: PosBuild,
    isReaderSdk: Boolean
  ): BuildType = if (isReaderSdk) {
    BuildType.RELEASE
  } else
    when (posBuild.buildFlavor) {
      BuildFlavor.RELEASE -> BuildType.RELEASE
      BuildFlavor.BETA -> BuildType.BETA
      BuildFlavor.DEVELOPMENT -> BuildType.DEVELOPMENT
      else -> throw EnumConstantNotPresentException(
          BuildFlavor::class.java, "Couldn't match build type."
      )
    }

  /**
   * Converts display metrics into an integer diagonal bucket.
   *
   * The "diagonal bucket" is the number of inches diagonally that the display size covers, rounded
   * to the closest inch.
   */
  private fun diagonalBucket(displayMetrics: DisplayMetrics): Int {
    // For example, a 1080x1920 screen at 480 dpi gives 1,166,400 + 3,686,400 = 4,852,800. Its
    // square root is about 2202.9 pixels, divided by 480 that is about 4.59 inches, which rounds
    // to 5.
    val widthSquared = displayMetrics.widthPixels * displayMetrics.widthPixels
    val heightSquared = displayMetrics.heightPixels * displayMetrics.heightPixels
    val diagonalPixels = sqrt((widthSquared + heightSquared).toDouble())
    // densityDpi is Android's generalized density bucket, not the measured xdpi/ydpi, so the inch
    // figure is an estimate.
    val diagonalInches = diagonalPixels / displayMetrics.densityDpi
    return diagonalInches.roundToInt()
  }

  /**
   * Logs messages to Timber and reports problems to RemoteLog.
   */
  private val logger = object : EventStreamLog {
    // Routes the event-stream library's log calls to Timber at debug level, passing the format
    // arguments through.
    override fun log(
      message: String,
      vararg args: Any
    ) {
      Timber.d(message, *args)
    }

    // Every processing failure is sent to RemoteLog as a warning with the same fixed message.
    override fun report(throwable: Throwable) {
      RemoteLog.w(throwable, "A problem occurred processing CDP events.")
    }
  }

  /**
   * Kept apart from the outer module so that only builds including Prod get the network-backed
   * EventStreamService.
   */
  @Module
  object Prod {
    @Provides
    @SingleIn(AppScope::class)
    fun provideEventStreamService(@RetrofitUnauthenticated serviceCreator: ServiceCreator): EventStreamService =
      serviceCreator.create(EventStreamService::class.java)
  }
}
