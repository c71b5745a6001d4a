package com.squareup.eventstream

import android.content.SharedPreferences
import java.util.EnumMap
import kotlin.jvm.JvmField

/** This class persists the count of events dropped per category.  */
open class DroppedEventCounter(
    private val countStorage: SharedPreferences,
    private val logger: EventStreamLog
) {
    enum class DropType(@JvmField val key: String) {
        QUEUE_FAILURE("QUEUE_FAILURE"),
        QUEUE_CREATION_FAILURE("QUEUE_CREATION_FAILURE"),
        MAX_ITEMS("MAX_ITEMS"),
        MAX_BYTES("MAX_BYTES")
    }

    /** Lock guarding [countStorage].  */
    private val lock = Any()

    /** Adds events of the given type that were dropped.  */
    open fun add(delta: Int, dropType: DropType) {
        // The read and write happen under one lock so concurrent adds do not lose increments. If
        // commit() fails, the stored count stays as it was and the failure is only logged.
        synchronized(lock) {
            val curTotal = countStorage.getInt(dropType.key, 0)
            if (!countStorage.edit().putInt(dropType.key, curTotal + delta).commit()) {
                logger.log("Could not add event %s to disk", dropType)
            }
        }
    }

    /** Returns a map of [DropType] to counts of items dropped, or null if nothing was dropped.  */
    open val counts: Map<DropType, Int>?
        get() {
            // A null result means no type has a positive count. Otherwise every type is present in
            // the map, including those with zero.
            synchronized(lock) {
                var hasCounts = false
                val counts: MutableMap<DropType, Int> = EnumMap(
                    DropType::class.java
                )
                for (dropType in DropType.values()) {
                    val dropCount = countStorage.getInt(dropType.key, 0)
                    if (dropCount > 0) {
                        hasCounts = true
                    }
                    counts[dropType] = dropCount
                }
                return if (hasCounts) counts else null
            }
        }

    /**
     * Removes events of all the given types that were dropped. This shouldn't typically be called
     * unless you know that the current counts were uploaded somewhere.
     */
    open fun remove(counts: Map<DropType, Int>) {
        synchronized(lock) {
            val edit = countStorage.edit()
            for ((model, value) in counts) {
                val currentValue = countStorage.getInt(model.key, 0)
                // This subtracts instead of clearing, so drops added after the counts were read
                // survive. The result is clamped at 0: stored 3 minus 5 gives 0.
                edit.putInt(model.key, Math.max(currentValue - value, 0))
            }
            if (!edit.commit()) {
                logger.log("Could not remove events %s to disk", counts)
            }
        }
    }
}
