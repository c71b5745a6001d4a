package com.squareup.cardreader

import android.os.Handler
import com.squareup.cardreader.ReaderMessage.ReaderInput
import com.squareup.cardreader.ReaderMessage.ReaderOutput
import io.reactivex.Single

/**
 * A [MessageScheduler] that uses [Handler]s to asynchronously
 * [schedule] [ReaderMessage.ReaderInput]s and [route] them to a
 * [ReaderMessage.ReaderOutput].
 */
internal class HandlerScheduler<Input : ReaderInput>(
  private val inputHandler: Handler,
  private val outputHandler: Handler,
  private val route: (ReaderPayload<Input>) -> ReaderOutput
) : MessageScheduler<Input, ReaderOutput> {
  /**
   * Nothing is posted until subscribe, and every subscription runs route again.
   */
  override fun schedule(message: ReaderPayload<Input>): Single<ReaderOutput> = Single.create { emitter ->
    // Route on the input handler's thread, then emit the result on the output handler's thread.
    inputHandler.post {
      val output = route(message)
      outputHandler.post {
        // isDisposed is not checked, so a disposed subscriber may still be handed this output.
        emitter.onSuccess(output)
      }
    }
  }
}
