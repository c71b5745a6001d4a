/*
 * Logs each change of rendered state to Timber and sends it to analytics as a
 * CardreaderStateTransitionEvent, tagged with the workflow name, connection id and reader
 * identity; only the previous state is kept, so every render must be passed in order.
 */
package com.squareup.cardreaders

import com.squareup.analytics.Analytics
import shadow.timber.log.Timber

/**
 * A utility for logging and analyticsing transitions between states.
 */
class StateLogger(
  private val analytics: Analytics,
  private val workflowName: String,
  private val cardreaderIdentifier: CardreaderIdentifier?,
  private val cardreaderConnectionId: Int?,
  private val useClassName: Boolean = true
) {
  private var lastState: Any? = null

  fun onRendered(state: Any) {
    if (state != lastState) {
      val oldState = lastState?.let {
        if (useClassName) it.javaClass.simpleName else it.toString()
      } ?: "<none>"
      val newState = if (useClassName) state.javaClass.simpleName else state.toString()
      Timber.d("%s: id=%s %s: %s -> %s", workflowName, cardreaderConnectionId, cardreaderIdentifier, oldState, newState)
      val event = CardreaderStateTransitionEvent(
          workflowName,
          cardreaderIdentifier?.name,
          cardreaderIdentifier?.addressOrNull(),
          cardreaderConnectionId,
          oldState,
          newState
      )
      analytics.logEvent(event)
      lastState = state
    }
  }
}

/**
 * Only BLE identifiers carry an address; other kinds give null.
 */
fun CardreaderIdentifier.addressOrNull(): String? = when (this) {
  is CardreaderIdentifier.BleCardreaderIdentifier -> address
  else -> null
}
