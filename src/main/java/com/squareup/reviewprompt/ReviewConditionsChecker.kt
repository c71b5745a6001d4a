package com.squareup.reviewprompt

import io.reactivex.Observable

/**
 * ReviewConditionsChecker is a component that checks whether conditions in a
 * seller's history have been met in order to prompt the seller to review the app.
 */
interface ReviewConditionsChecker {
  /**
   * Emits whether all the necessary conditions have been met to prompt the seller
   * for a rating.
   */
  fun areConditionsSatisfied(): Observable<Boolean>
}
