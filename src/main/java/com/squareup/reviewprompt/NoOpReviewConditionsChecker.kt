/*
 * Reports review conditions as never met: the observable emits false once, then completes.
 */
package com.squareup.reviewprompt

import io.reactivex.Observable
import javax.inject.Inject

class NoOpReviewConditionsChecker @Inject constructor() : ReviewConditionsChecker {
  override fun areConditionsSatisfied(): Observable<Boolean> = Observable.just(false)
}
