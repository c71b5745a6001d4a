/*
 * Pauses the Miryo worker thread for a set number of seconds at one chosen point, for development
 * use. miryoType picks the point, and a delay of 0 turns every delay off. For the
 * after-first-round-trip point, a phase field is moved forward by miryoStarted and by each
 * maybeDelayAfterFirstRoundTripAfterMiryo call, and reset puts it back to BeforeMiryo.
 */
package com.squareup.tmn

import com.squareup.dagger.ActivityScope
import com.squareup.dagger.SingleIn
import com.squareup.tmn.MiryoWorkerDelayer.MiryoDelayType.AfterFirstRoundTrip
import com.squareup.tmn.MiryoWorkerDelayer.MiryoDelayType.AfterWriteNotify
import com.squareup.tmn.MiryoWorkerDelayer.MiryoDelayType.BeforeWriteNotify
import com.squareup.tmn.MiryoWorkerDelayer.MiryoPhase.BeforeFirstRoundTripAfterMiryo
import com.squareup.tmn.MiryoWorkerDelayer.MiryoPhase.BeforeMiryo
import com.squareup.tmn.MiryoWorkerDelayer.MiryoPhase.BeforeSecondRoundTripAfterMiryo
import com.squareup.tmn.MiryoWorkerDelayer.MiryoPhase.Done

import javax.inject.Inject

/**
 * Adds configurable delays to the Miryo worker thread.
 *
 * delay is specified in seconds.
 */
@SingleIn(ActivityScope::class)
class DevMiryoWorkerDelayer @Inject constructor() : MiryoWorkerDelayer {

  /**
   * Delay in seconds. For example, 3 makes sleepThreadIfDelayed block for 3000 ms.
   */
  private var delay = 0L
  override var miryoType = BeforeWriteNotify
  private var miryoPhase = BeforeMiryo

  override fun maybeDelayBeforeWriteNotify() {

    // No delay specified.
    if (delay == 0L) return
    if (miryoType == BeforeWriteNotify) sleepThreadIfDelayed()
  }

  override fun maybeDelayAfterWriteNotify() {

    // No delay specified.
    if (delay == 0L) return
    if (miryoType == AfterWriteNotify) sleepThreadIfDelayed()
  }

  override fun miryoStarted() {
    miryoPhase = BeforeFirstRoundTripAfterMiryo
  }

  override fun maybeDelayAfterFirstRoundTripAfterMiryo() {

    // No delay specified.
    if (delay == 0L) return
    // Tracing from miryoStarted: the first call sees BeforeFirstRoundTripAfterMiryo and only moves
    // the phase forward. The second call sleeps and moves the phase to Done. Later calls do
    // nothing.
    if (miryoType == AfterFirstRoundTrip && miryoPhase == BeforeSecondRoundTripAfterMiryo) sleepThreadIfDelayed()

    // The phase moves forward only when a delay is set, because of the early return above.
    sendProxyMessageToServerCalled()
  }

  override fun reset() {
    miryoPhase = BeforeMiryo
  }

  override fun setDelay(delay: Long) {
    this.delay = delay
  }

  override fun getDelay() = delay

  private fun sendProxyMessageToServerCalled() {
    // The else branch returns without assigning, so BeforeMiryo and Done stay unchanged.
    when (miryoPhase) {
      BeforeFirstRoundTripAfterMiryo -> BeforeSecondRoundTripAfterMiryo
      BeforeSecondRoundTripAfterMiryo -> Done
      else -> return
    }
        .let { miryoPhase = it }
  }

  /**
   * Blocks the calling worker thread itself.
   */
  private fun sleepThreadIfDelayed() {
    if (delay == 0L) return

    // Multiply by 1000 to get milliseconds.
    Thread.sleep(delay * 1000)
  }
}
