/*
 * Exposes the workflow's user interaction stream as a Completable source; disposing the
 * Completable also disposes that subscription, and each interaction goes to a consumer given this
 * object.
 */
package com.squareup.checkoutflow.core.selectpaymentmethod

import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe

internal class UserInteractionSideEffect(
  private val workflow: SelectMethodStateWorkflow
) : CompletableOnSubscribe {
  override fun subscribe(emitter: CompletableEmitter) {
    emitter.setDisposable(
        workflow.userInteraction
            .userInteractions
            .subscribe(UserInteractionSideEffectConsumer(this))
    )
  }
}
