package com.squareup.cardreader

import com.squareup.cardreader.ReaderMessage.ReaderInput
import com.squareup.cardreader.ReaderMessage.ReaderOutput
import io.reactivex.Single

/**
 * Schedules a message for processing and produces a single output response.
 */
internal interface MessageScheduler<Input : ReaderInput, Output : ReaderOutput> {

  /**
   * Schedules [message] for processing and emits the [ReaderOutput] as a [Single]. The returned
   * [Single] should respect [SingleEmitter.isDisposed], but it might not. Subscribers should always
   * assume they might still receive the result, even after disposing the [Single].
   */
  fun schedule(message: ReaderPayload<Input>): Single<Output>

}
