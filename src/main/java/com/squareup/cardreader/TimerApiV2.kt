/*
 * Supplies the native reader library with a timer API built on java.util.Timer. Native code starts
 * timers with callback pointers, which are kept in a map keyed by id. Each timer calls
 * on_timer_expired only if it is still in the map and the API has not been stopped by a reset.
 */
package com.squareup.cardreader

import com.squareup.cardreader.lcr.SWIGTYPE_p_crs_timer_api_t
import com.squareup.cardreader.lcr.TimerNative.initialize_timer_api
import com.squareup.cardreader.lcr.TimerNative.on_timer_expired
import java.util.Timer
import java.util.TimerTask
import shadow.timber.log.Timber

class TimerApiV2 : TimerPointerProvider, CanReset, TimerApi {

  companion object {
    /**
     * Shared by every instance, so ids keep rising across instances; the first timer started gets
     * 1, the next 2.
     */
    private var timerIdCounter = 0L
  }

  private var stopped = false
  private lateinit var timerApi: SWIGTYPE_p_crs_timer_api_t
  private val timer = Timer()
  private val timers = mutableMapOf<Long, ExpiredTimer>()

  override fun timerPointer(): SWIGTYPE_p_crs_timer_api_t = timerApi

  fun initialize() {
    Timber.d("initialize")
    stopped = false
    // Clears stopped before native registration so that timers started afterwards can fire again.
    timerApi = initialize_timer_api(this)
  }

  override fun resetIfInitilized() = synchronized(this) {
    stopped = true
    // Scheduled tasks are not cancelled, but clearing the map makes execute ignore them when they
    // run.
    timers.clear()
  }

  @Synchronized override fun startTimer(
    delayInMillis: Int,
    methodPtr: Long,
    contextPtr: Long
  ): Long {
    timerIdCounter += 1
    val currentTimerId = timerIdCounter
    val timerTask = ExpiredTimer(
        timerId = currentTimerId, methodPtr = methodPtr, contextPtr = contextPtr
    )
    timer.schedule(timerTask, delayInMillis.toLong())
    timers[timerTask.timerId] = timerTask
    return timerTask.timerId
  }

  @Synchronized override fun stopTimer(stopTimerId: Long) {
    val task = timers.remove(stopTimerId)
    if (task != null) {
      task.cancel()
    } else {
      // Also thrown for a timer that has already fired, because execute removes fired ids.
      throw IllegalStateException("No timer with id $stopTimerId running!")
    }
  }

  @Synchronized private fun execute(timerTask: ExpiredTimer) {
    // A timer fires only if no reset happened and it has not been stopped. Its id is removed only
    // after the native callback returns.
    if (!stopped && timers.containsKey(timerTask.timerId)) {
      on_timer_expired(timerTask.methodPtr, timerTask.contextPtr, timerTask.timerId)
      timers.remove(timerTask.timerId)
    }
  }

  inner class ExpiredTimer(
    val timerId: Long,
    val methodPtr: Long,
    val contextPtr: Long
  ) : TimerTask() {

    override fun run() = execute(this)
  }
}
