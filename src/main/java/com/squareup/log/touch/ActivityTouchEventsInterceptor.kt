package com.squareup.log.touch

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.MotionEvent
import com.squareup.dagger.AppScope
import com.squareup.dagger.SingleIn
import com.squareup.util.ActivityLifecycleCallbacksAdapter
import java.util.ArrayDeque
import javax.inject.Inject
import shadow.mortar.MortarScope
import shadow.mortar.Scoped

/**
 * Intercept `MotionEvent`s on activities and save them for debugging purposes.
 */
@SingleIn(AppScope::class)
class ActivityTouchEventsInterceptor @Inject constructor(
  private val application: Application
) : Scoped {
  companion object {
    /**
     * Per-activity cap: once a 41st event is added, the oldest is dropped, so only the latest 40
     * remain.
     */
    private const val MAX_EVENTS_PER_ACTIVITY = 40
  }

  /**
   * Map of "activity name-identity hash code" to the queue of motion events that has happened in
   * the corresponding activity.
   */
  private val lastMotionEvents = mutableMapOf<String, ArrayDeque<MotionEvent>>()

  // Starts tracking when an activity is created and stops when it is destroyed.
  private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks by ActivityLifecycleCallbacksAdapter() {
    override fun onActivityCreated(
      activity: Activity,
      savedInstanceState: Bundle?
    ) {
      startTrackingEvents(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
      stopTrackingEvents(activity)
    }
  }

  /**
   * Only activities created after this registration get wrapped and tracked; ones already alive
   * are not.
   */
  override fun onEnterScope(scope: MortarScope) {
    application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
  }

  override fun onExitScope() {
    application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
  }

  /**
   * Joins each activity name with its recorded motion events, separated by new lines.
   */
  fun buildTouchEventLog(): String {
    // One block per activity: its key line, then one line per stored event. With no tracked
    // activities this gives an empty string.
    return lastMotionEvents.map { "${it.key}\n${it.value.joinToString("\n")}" }
        .joinToString("\n")
  }

  private fun startTrackingEvents(activity: Activity) {
    val eventDeque = ArrayDeque<MotionEvent>()
    lastMotionEvents[uniqueName(activity)] = eventDeque
    // A true result from the lambda makes the window consume the event without passing it to the
    // activity's views.
    activity.handleTouchEvent { event ->
      handleTouchEvent(event, eventDeque)
    }
  }

  /**
   * Returns true if the given event was determined to be out of order.
   */
  private fun handleTouchEvent(
    event: MotionEvent,
    eventDeque: ArrayDeque<MotionEvent>
  ): Boolean {
    var suspicious = false
    // Only a DOWN arriving after buffered events is checked, so the first event of a new deque is
    // never suspicious.
    if (event.action == MotionEvent.ACTION_DOWN && eventDeque.isNotEmpty()) {
      eventDeque.last.let { lastEvent ->
        // A DOWN event older than the previous move or pointer event is out of order.
        if ((lastEvent.actionMasked == MotionEvent.ACTION_MOVE ||
                lastEvent.actionMasked == MotionEvent.ACTION_POINTER_UP ||
                lastEvent.actionMasked == MotionEvent.ACTION_POINTER_DOWN) &&
            lastEvent.eventTime > event.eventTime) {
          suspicious = true
        }
      }
    }

    // Stored as a copy because the framework recycles the dispatched event afterwards. Suspicious
    // events are recorded too.
    eventDeque.addLast(MotionEvent.obtain(event))
    if (eventDeque.size > MAX_EVENTS_PER_ACTIVITY) {
      eventDeque.removeFirst()
    }
    return suspicious
  }

  private fun stopTrackingEvents(activity: Activity) {
    lastMotionEvents.remove(uniqueName(activity))
  }

  private fun uniqueName(activity: Activity): String {
    // The identity hash code keeps two live instances of the same activity class in separate
    // entries.
    return "${activity.javaClass.name}-${System.identityHashCode(activity)}"
  }
}
