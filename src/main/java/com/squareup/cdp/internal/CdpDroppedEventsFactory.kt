/*
 * Builds the synthetic event that reports how many events were dropped from a batch. It is a Track
 * message on an anonymous "DroppedEvents" entity, serialized through the shared event factory so
 * it gets the same context and timestamps as ordinary events.
 */
package com.squareup.cdp.internal

import com.squareup.cdp.internal.json.CdpMessageJson
import com.squareup.cdp.messages.CdpEntity
import com.squareup.cdp.messages.CdpMessage
import com.squareup.eventstream.DroppedEventCounter
import com.squareup.eventstream.DroppedEventsFactory
import com.squareup.eventstream.EventFactory

internal class CdpDroppedEventsFactory(
  private val eventFactory: EventFactory<CdpMessageJson, CdpMessage, EnvironmentHolder>
) : DroppedEventsFactory<CdpMessageJson> {
  override fun createDroppedEventsEvent(
    counts: Map<DroppedEventCounter.DropType, Int>?,
    batchSize: Int
  ): CdpMessageJson {
    val entity = CdpEntity.ofAnonymousType("DroppedEvents")
    // Drop types are keyed by their key string; a null counts map stays null rather than becoming
    // an empty map.
    val eventProps = mapOf(
        "counts" to counts?.mapKeys { it.key.key },
        "batch_size" to batchSize
    )
    val message = CdpMessage.Track(
        entity,
        DROPPED_EVENTS_EVENT_NAME,
        eventProps
    )
    return eventFactory.create(
        eventToLog = message, timeMillis = System.currentTimeMillis()
    )
  }

  private companion object {
    const val DROPPED_EVENTS_EVENT_NAME = "DroppedEvents"
  }
}
