package com.squareup.eventstream

/**
 * A Dropped Events Factory creates a "Dropped Events" event from the counts given to it.
 */
interface DroppedEventsFactory<T> {
    /**
     * Creates a "self reporting" event for items that were dropped during logging, both at the time
     * of initial creation and during queueing.
     *
     * @param counts A map of the total count of events that were dropped in each category
     * since the last report.
     * @return A single event that self reports the number of lost events.
     */
    fun createDroppedEventsEvent(
        counts: Map<DroppedEventCounter.DropType, Int>?,
        batchSize: Int
    ): T
}
