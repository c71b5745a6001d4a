/*
 * Turns each CdpMessage into a CdpMessageJson ready for upload by combining the message's own
 * fields with context gathered at call time: connection state, display metrics, and the location,
 * locale, advertising id and subject from the EnvironmentHolder. OS and session details are built
 * once at construction and reused for every event. The holder returned by state() is the same
 * instance that create reads, so environment changes made through it appear in later events.
 */
package com.squareup.cdp.internal

import android.util.DisplayMetrics
import android.view.Display
import com.squareup.cdp.CdpEnvironment
import com.squareup.cdp.internal.json.CdpMessageJson
import com.squareup.cdp.internal.json.context.CdpContext
import com.squareup.cdp.internal.json.context.ConnectionInfo
import com.squareup.cdp.internal.json.context.DeviceInfo
import com.squareup.cdp.internal.json.context.LocaleInfo
import com.squareup.cdp.internal.json.context.OsInfo
import com.squareup.cdp.internal.json.context.SessionInfo
import com.squareup.cdp.internal.json.context.toLocationInfo
import com.squareup.cdp.messages.CdpEntity
import com.squareup.cdp.messages.CdpMessage
import com.squareup.eventstream.EventFactory
import com.squareup.eventstream.utils.Displays
import com.squareup.eventstream.utils.TelephonyInfoProvider
import java.util.Locale

internal class CdpEventFactory(
  private val apiKey: String,
  private val appName: String,
  sessionToken: String,
  sessionStartTimeMsec: Long,
  private val messageIdProvider: () -> String,
  private val traceIdProvider: (String) -> String,
  private val networkStatusProvider: NetworkStatusProvider,
  private val defaultDisplay: Display,
  private val telephonyInfoProvider: TelephonyInfoProvider,
  private val buildInfo: BuildInfo
) : EventFactory<CdpMessageJson, CdpMessage, EnvironmentHolder> {

  /**
   * Starts with whatever environment the holder's constructor sets; a null environment leaves
   * location, locale, subject and advertising id null in every event.
   */
  private val environmentHolder = EnvironmentHolder()

  override fun state(): EnvironmentHolder = environmentHolder

  /**
   * Values that don't change for the lifetime of this factory.
   */
  private val osInfo = OsInfo(
      id = buildInfo.id,
      name = OS_NAME,
      version = buildInfo.releaseVersion
  )
  private val sessionInfo = SessionInfo(
      sessionToken, sessionStartTimeMsec
  )

  /**
   * Creates a serialized event [CdpMessageJson] given a [CdpMessage].
   */
  override fun create(eventToLog: CdpMessage, timeMillis: Long): CdpMessageJson {
    // A fresh message id is drawn per event, and the trace id is derived from it, so the two
    // providers must be called in this order.
    val messageId = messageIdProvider()
    val traceId = traceIdProvider(messageId)
    // Read once so every environment-derived field below comes from the same object.
    val environment: CdpEnvironment? = environmentHolder.environment

    // Only Track fills eventName and properties, and only Group fills groupId. An entity's id goes
    // to entityId or anonId depending on isAnonymous, never both. The event timestamp falls back
    // to the send time when the message has none, e.g. null metadata.timestamp with timeMillis
    // 1000 gives 1000 for both. An empty subject is sent as null.
    return CdpMessageJson(
        messageType = getMethodName(eventToLog),
        entityType = eventToLog.entity.type,
        entityId = eventToLog.entity.getEntityId(),
        eventName = (eventToLog as? CdpMessage.Track)?.eventName,
        groupId = (eventToLog as? CdpMessage.Group)?.groupId,
        anonId = eventToLog.entity.getAnonymousId(),
        integrations = eventToLog.metadata.integrations.getNormalizedIntegrations(),
        messageId = messageId,
        sentAtMsec = timeMillis,
        timestampMsec = eventToLog.metadata.timestamp ?: timeMillis,
        writeKey = apiKey,
        context = CdpContext(
            traceId = traceId,
            appName = appName,
            libraryInfo = LIBRARY_INFO,
            connectionInfo = latestConnectionInfo(),
            locationInfo = environment?.location?.toLocationInfo(),
            deviceInfo = latestDeviceInfo(environment?.advertisingId),
            localeInfo = environment?.locale?.toLocaleInfo(),
            osInfo = osInfo,
            sessionInfo = sessionInfo,
            traits = eventToLog.getContextTraitsOrNull(),
            subject = environment?.subject?.takeIf { it.isNotEmpty() }?.toMap()
        ),
        properties = eventToLog.getPropertiesOrNull(),
        topLevelTraits = eventToLog.getTopLevelTraitsOrNull()
    )
  }

  /**
   * Display metrics are read fresh on each call, so rotation or resolution changes show up in the
   * next event. Orientation is lowercased with Locale.US, and ABIs are joined into one
   * comma-separated string.
   */
  private fun latestDeviceInfo(advertisingId: String?): DeviceInfo {
    val displayMetrics = DisplayMetrics()
    defaultDisplay.getMetrics(displayMetrics)
    return DeviceInfo(
        advertisingId = advertisingId,
        brand = buildInfo.brand,
        device = buildInfo.device,
        product = buildInfo.product,
        supportedAbis = buildInfo.supportedAbis.joinToString(),
        density = displayMetrics.densityDpi,
        manufacturer = buildInfo.manufacturer,
        model = buildInfo.model,
        orientation = Displays
            .getOrientation(displayMetrics).name.toLowerCase(Locale.US),
        heightPixels = displayMetrics.heightPixels,
        widthPixels = displayMetrics.widthPixels
    )
  }

  /**
   * Queried per event; transport names are joined into one string, which is empty when no
   * transport is reported.
   */
  private fun latestConnectionInfo(): ConnectionInfo {
    return ConnectionInfo(
        cellularGeneration = telephonyInfoProvider.networkGeneration,
        carrier = telephonyInfoProvider.nonCDMANetworkOperator,
        transportMediums = networkStatusProvider.getTransportNames().joinToString()
    )
  }

  /**
   * This when has no else branch, so it must cover every message type; a new subtype must be given
   * a method name here before this compiles.
   */
  private fun getMethodName(message: CdpMessage) = when (message) {
    is CdpMessage.Identify -> "identify"
    is CdpMessage.Track -> "track"
    is CdpMessage.Group -> "group"
  }

  private fun CdpMessage.getPropertiesOrNull(): Map<String, Any>? {
    return (this as? CdpMessage.Track)?.properties?.toMap()
  }

  /**
   * Identify messages carry entity traits at the top level, while every other type carries them
   * inside the context (see the next function); empty traits become null in both places.
   */
  private fun CdpMessage.getTopLevelTraitsOrNull(): Map<String, Any>? {
    return entity.traits.takeIf { this is CdpMessage.Identify && it.isNotEmpty() }
  }

  private fun CdpMessage.getContextTraitsOrNull(): Map<String, Any>? {
    return entity.traits.takeIf { this !is CdpMessage.Identify && it.isNotEmpty() }
  }

  private fun CdpEntity.getEntityId(): String? {
    return if (isAnonymous) null else id
  }

  private fun CdpEntity.getAnonymousId(): String? {
    return if (isAnonymous) id else null
  }

  private fun Locale.toLocaleInfo(): LocaleInfo {
    return LocaleInfo(country, language)
  }
}
