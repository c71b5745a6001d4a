/*
 * Provides a CDP client built on BaseEventstream, where the nested Builder supplies the
 * CDP-specific pieces. These pieces are the queue converter, the dropped-events factory, and a
 * CdpEventFactory configured with the API key, session data, ID providers, network status, display
 * and telephony info. createEventStream is the only caller of the private constructor. The client
 * itself only routes environment access to the base class's state() and chooses between
 * synchronous and asynchronous logging.
 */
package com.squareup.cdp.internal

import android.content.Context
import android.view.WindowManager
import com.squareup.cdp.CdpClient
import com.squareup.cdp.CdpEnvironment
import com.squareup.cdp.internal.json.CdpMessageJson
import com.squareup.cdp.messages.CdpMessage
import com.squareup.eventstream.BaseEventstream
import com.squareup.eventstream.EventBatchUploader
import com.squareup.eventstream.EventFactory
import com.squareup.eventstream.EventStore
import com.squareup.eventstream.utils.TelephonyInfoProvider
import java.io.File
import java.util.concurrent.Executor
import shadow.com.squareup.tape.FileObjectQueue

internal class RealCdpClient private constructor(
  eventFactoryExecutor: Executor,
  eventFactory: EventFactory<CdpMessageJson, CdpMessage, EnvironmentHolder>,
  eventStore: EventStore<CdpMessageJson>,
  queueFile: File
) : CdpClient, BaseEventstream<CdpMessage, CdpMessageJson, EnvironmentHolder>(
    eventFactoryExecutor, eventFactory, eventStore, queueFile
) {
  /**
   * Backed by state() from BaseEventstream rather than a field here, so reads and writes go
   * through the base class's shared state.
   */
  override var environment: CdpEnvironment?
    get() = state().environment
    set(value) {
      state().environment = value
    }

  override fun log(message: CdpMessage, synchronous: Boolean) {
    // The one-argument log call resolves to the inherited overload, not to this two-argument
    // method, so it does not recurse.
    if (synchronous) logSync(message) else log(message)
  }

  /**
   * Unit stands in for the base builder's JSON serializer type because tapeConverter does the
   * serialization. The logging name joins LOGGING_NAME and apiKey, so apiKey "abc" gives
   * "CDP-abc".
   */
  class Builder internal constructor(
    context: Context,
    appName: String,
    buildType: BaseEventstream.BuildType,
    private val apiKey: String,
    private val sessionStartTimeMsec: Long,
    private val messageIdProvider: () -> String,
    private val traceIdProvider: (String) -> String,
    private val networkStatusProvider: NetworkStatusProvider,
    private val tapeConverter: FileObjectQueue.Converter<CdpMessageJson>,
    batchUploader: EventBatchUploader<CdpMessageJson>
  ) : BaseEventstream.Builder<CdpMessage, CdpMessageJson, EnvironmentHolder, RealCdpClient,
      Unit, Builder>(
      context, appName, buildType, Unit, batchUploader, DEFAULT_QUEUE_FILENAME, "$LOGGING_NAME-$apiKey"
  ) {

    override fun createDroppedEventsFactory(
        eventFactory: EventFactory<CdpMessageJson, CdpMessage, EnvironmentHolder>
    ) = CdpDroppedEventsFactory(eventFactory)

    override fun createConverter() = tapeConverter

    override fun createEventFactory(
      appContext: Context,
      appName: String,
      buildType: BaseEventstream.BuildType,
      jsonSerializer: Unit,
      versionName: String,
      versionCode: String,
      gitSha: String?,
      installationId: String?,
      userAgent: String?,
      sessionToken: String
    ): EventFactory<CdpMessageJson, CdpMessage, EnvironmentHolder> {
      // Requires a Context that can return a WindowManager from WINDOW_SERVICE, otherwise the cast
      // throws.
      val display = (appContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
      val telephonyInfoProvider = TelephonyInfoProvider.create(appContext)
      // Only the listed values reach the factory; BuildInfo.SYSTEM is fixed here rather than taken
      // from the builder.
      return CdpEventFactory(
          apiKey = apiKey,
          appName = appName,
          sessionToken = sessionToken,
          sessionStartTimeMsec = sessionStartTimeMsec,
          messageIdProvider = messageIdProvider,
          traceIdProvider = traceIdProvider,
          networkStatusProvider = networkStatusProvider,
          display = display,
          telephonyInfoProvider = telephonyInfoProvider,
          buildInfo = BuildInfo.SYSTEM
      )
    }

    override fun createEventStream(
      eventFactoryExecutor: Executor,
      eventFactory: EventFactory<CdpMessageJson, CdpMessage, EnvironmentHolder>,
      eventStore: EventStore<CdpMessageJson>,
      queueFile: File
    ): RealCdpClient {
      return RealCdpClient(eventFactoryExecutor, eventFactory, eventStore, queueFile)
    }
  }

  companion object {
    /**
     * Name of the queue file handed to the base builder.
     */
    private const val DEFAULT_QUEUE_FILENAME = "cdp.queue"
    private const val LOGGING_NAME = "CDP"
  }
}
