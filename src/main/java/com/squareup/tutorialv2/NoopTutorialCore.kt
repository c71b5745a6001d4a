/*
 * Implements TutorialCore with no behaviour: posted events, cancelable actions and exit requests
 * are dropped, the scope hooks do nothing, and the state stream never emits.
 */
package com.squareup.tutorialv2

import io.reactivex.Observable
import javax.inject.Inject
import shadow.mortar.MortarScope

class NoopTutorialCore @Inject constructor() : TutorialCore {

  /**
   * Emits false, since no tutorial is ever active.
   */
  override fun hasActiveTutorial(): Observable<Boolean> = Observable.just(false)

  /**
   * never() neither emits nor completes, so subscribers receive no state.
   */
  override fun state(): Observable<TutorialState> = Observable.never()

  override fun post(
    name: String
  ) {
  }

  override fun post(
    name: String,
    value: Any?
  ) {
  }

  override fun postCancelable(
    event: String,
    action: () -> Unit
  ) {
  }

  override fun postExitRequest() {
  }

  override fun onEnterScope(scope: MortarScope?) {}

  override fun onExitScope() {}

}
