package com.squareup.cardreaders

import com.squareup.eventstream.v1.EventStream
import com.squareup.eventstream.v1.EventStreamEvent

/** Analytics event for when a cardreader state changes */
data class CardreaderStateTransitionEvent(
  private val workflow: String,
  private val readerName: String?,
  private val readerAddress: String?,
  private val connectionId: Int?,
  private val oldState: String,
  private val newState: String
) : EventStreamEvent(
  EventStream.Name.READER,
  "State Transition: $readerName $workflow: $oldState -> $newState"
)
