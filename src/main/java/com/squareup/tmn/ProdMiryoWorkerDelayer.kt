/*
 * A delayer that does nothing. getDelay is always 0, and miryoType always reads BeforeWriteNotify
 * whatever is assigned. The setters, the phase hooks and the delay hooks have no effect, so the
 * worker thread never pauses.
 */
package com.squareup.tmn

import com.squareup.dagger.ActivityScope
import com.squareup.dagger.SingleIn
import com.squareup.tmn.MiryoWorkerDelayer.MiryoDelayType.BeforeWriteNotify

import javax.inject.Inject

/**
 * Use this no-op class in prod.
 */
@SingleIn(ActivityScope::class)
class ProdMiryoWorkerDelayer @Inject constructor() : MiryoWorkerDelayer {

  // No delay in prod, so always return 0.
  override fun getDelay() = 0L

  override fun setDelay(delay: Long) { }

  /**
   * The setter discards the value, so reads never reflect a write.
   */
  override var miryoType: MiryoWorkerDelayer.MiryoDelayType
    get() = BeforeWriteNotify
    set(value) { }

  override fun maybeDelayAfterFirstRoundTripAfterMiryo() { }

  override fun miryoStarted() { }

  override fun reset() { }

  override fun maybeDelayBeforeWriteNotify() { }

  override fun maybeDelayAfterWriteNotify() { }
}
