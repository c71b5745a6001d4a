/*
 * Builds and configures clients that log CDP messages. The public create method adds a network
 * status provider built from the app context. The middle overload sets up one Moshi instance, a
 * Retrofit service aimed at the configured endpoint, and a batch uploader that holds the API key.
 * The last overload uses that same Moshi to make the queue converter, then copies the Config
 * values into RealCdpClient.Builder. Because the Retrofit converter and the queue converter share
 * one Moshi, CdpMessageJson is serialized the same way on disk and on the wire.
 */
package com.squareup.cdp

import android.content.Context
import com.squareup.cdp.internal.CdpBatchUploader
import com.squareup.cdp.internal.CdpRetrofitService
import com.squareup.cdp.internal.NetworkStatusProvider
import com.squareup.cdp.internal.QueueEventConverter
import com.squareup.cdp.internal.RealCdpClient
import com.squareup.cdp.internal.json.CdpMessageJson
import com.squareup.cdp.internal.json.CdpTimestampAdapter
import com.squareup.cdp.messages.CdpMessage
import com.squareup.eventstream.BaseEventstream
import com.squareup.eventstream.EventBatchUploader
import com.squareup.eventstream.EventStreamLog
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.File
import java.util.UUID
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import shadow.okhttp3.Call
import shadow.retrofit2.Retrofit
import shadow.retrofit2.converter.moshi.MoshiConverterFactory

/**
 * A CdpClient provides a way to log [CdpMessage] messages to the Customer Data Pipeline.
 */
@PreviewCdp
interface CdpClient {

  /**
   * Optional environment configuration which will be applied to all future messages.
   */
  var environment: CdpEnvironment?

  /**
   * Enqueue a CDP message for delivery.
   */
  fun log(
    message: CdpMessage,
    synchronous: Boolean = false
  )

  fun shutdown()

  /**
   * Preview API. May change or be removed at any time.
   */
  @PreviewCdp
  data class Config(
    val appContext: Context,
    val appName: String,
    val apiKey: String,
    val buildType: BaseEventstream.BuildType,
    val endpoint: Endpoint = defaultEndpoint(buildType),
    val okHttpCallFactory: Call.Factory? = null,
    val log: EventStreamLog? = null,
    val gitSha: String? = null,
    val installationId: String? = null,
    val versionName: String? = null,
    val versionCode: Int? = null,
    val eventFactoryExecutor: Executor? = null,
    val queueFile: File? = null,
    val sessionToken: String? = null,
    val sessionStartTimeMsec: Long? = null
  )

  companion object {

    // Returns a new random UUID string each time it is called, so every message gets its own id.
    private val DEFAULT_MESSAGE_ID_PROVIDER = { UUID.randomUUID().toString() }

    // Builds the trace id by adding a suffix to the session token, so a token of "abc" gives
    // "abc-trace".
    private val DEFAULT_TRACE_ID_PROVIDER = { sessionToken: String -> "$sessionToken-trace" }

    // Config uses this as the default for endpoint. DEVELOPMENT goes to staging, and BETA and
    // RELEASE go to production. The when has no else branch, so a new BuildType value will not
    // compile until it is mapped here.
    private fun defaultEndpoint(buildType: BaseEventstream.BuildType): Endpoint {
      return when (buildType) {
        BaseEventstream.BuildType.DEVELOPMENT -> Endpoint.staging
        BaseEventstream.BuildType.BETA, BaseEventstream.BuildType.RELEASE -> Endpoint.production
      }
    }

    /**
     * Preview API. May change or be removed at any time.
     */
    @PreviewCdp
    fun create(config: Config): CdpClient {
      // Tests can call the internal overloads to pass in their own network status provider,
      // uploader or Moshi.
      return create(config, NetworkStatusProvider.create(config.appContext))
    }

    internal fun create(
      config: Config,
      networkStatusProvider: NetworkStatusProvider
    ): CdpClient {
      // The Kotlin reflection adapter factory handles the Kotlin JSON model classes, and
      // CdpTimestampAdapter sets how timestamps are written.
      val moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .add(CdpTimestampAdapter)
        .build()

      val retrofitBuilder = Retrofit.Builder()
          .baseUrl(config.endpoint.url)
          .addConverterFactory(MoshiConverterFactory.create(moshi))

      // If no call factory is given, Retrofit creates its own default OkHttp client.
      config.okHttpCallFactory?.let { retrofitBuilder.callFactory(it) }
      val retrofit = retrofitBuilder.build()
      val retrofitService = retrofit.create(CdpRetrofitService::class.java)
      // The API key goes both to the uploader and to the client builder below.
      val batchUploadService = CdpBatchUploader(retrofitService, config.apiKey)

      return create(config, networkStatusProvider, batchUploadService, moshi)
    }

    internal fun create(
      config: Config,
      networkStatusProvider: NetworkStatusProvider,
      batchUploader: EventBatchUploader<CdpMessageJson>,
      moshi: Moshi
    ): CdpClient {
      val messageAdapter = moshi.adapter(CdpMessageJson::class.java)
      val converter = QueueEventConverter(messageAdapter)
      // If no start time is given, the session starts at the moment the client is created.
      val sessionStartTimeMsec = config.sessionStartTimeMsec ?: System.currentTimeMillis()
      // An ExecutorService is wrapped so that only its Executor interface is passed on.
      val eventFactoryExecutor = config.eventFactoryExecutor?.let(::hideExecutorService)

      val builder = RealCdpClient.Builder(
          config.appContext,
          config.appName,
          config.buildType,
          config.apiKey,
          sessionStartTimeMsec,
          DEFAULT_MESSAGE_ID_PROVIDER,
          DEFAULT_TRACE_ID_PROVIDER,
          networkStatusProvider,
          converter,
          batchUploader
      )

      // Each optional setting reaches the builder only when it is non-null, so otherwise the
      // builder keeps its own default.
      config.log?.let { builder.log(it) }
      config.gitSha?.let { builder.gitSha(it) }
      config.installationId?.let { builder.installationId(it) }
      config.versionName?.let { builder.versionName(it) }
      config.versionCode?.let { builder.versionCode(it) }
      eventFactoryExecutor?.let { builder.eventFactoryExecutor(it) }
      config.queueFile?.let { builder.queueFile(it) }
      config.sessionToken?.let { builder.sessionToken(it) }

      return builder.build()
    }

    private fun hideExecutorService(executor: Executor): Executor {
      // The delegating object implements only Executor, so code that receives it cannot cast it
      // back to ExecutorService or shut it down. A plain Executor is passed through unchanged.
      return if (executor is ExecutorService) object : Executor by executor {} else executor
    }
  }
}
