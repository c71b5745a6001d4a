/*
 * Runs the route function on whatever thread subscribes and emits its output as the Single's only
 * value, with no thread switching.
 */
package com.squareup.cardreader

import com.squareup.cardreader.ReaderMessage.ReaderInput
import com.squareup.cardreader.ReaderMessage.ReaderOutput
import io.reactivex.Single

/**
 * A [MessageScheduler] that synchronously routes [ReaderMessage.ReaderInput]s to
 * [ReaderMessage.ReaderOutput]s.
 */
internal class ImmediateScheduler<Input : ReaderInput>(
  private val route: (ReaderPayload<Input>) -> ReaderOutput
) : MessageScheduler<Input, ReaderOutput> {
  /**
   * Because Single.create is lazy, route runs again for each subscription; an exception thrown by
   * route surfaces as the Single's error.
   */
  override fun schedule(message: ReaderPayload<Input>): Single<ReaderOutput> = Single.create { emitter ->
    emitter.onSuccess(route(message))
  }
}
