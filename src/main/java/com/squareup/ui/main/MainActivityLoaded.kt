package com.squareup.ui.main

import com.jakewharton.rxrelay2.BehaviorRelay
import com.squareup.dagger.ActivityScope
import com.squareup.dagger.SingleIn
import io.reactivex.Observable
import javax.inject.Inject
import shadow.flow.History
import shadow.flow.Traversal

/** Tracks whether the main activity is loaded; once loaded it stays so until reset.  */
@SingleIn(ActivityScope::class)
class MainActivityLoaded @Inject constructor() {

  /**
   * Until setChecker is called, no traversal counts as loaded.
   */
  private var checker: (History) -> Boolean = { false }
  private val loaded = BehaviorRelay.createDefault(false)

  /** Emits whether the main activity is loaded.  */
  fun loaded(): Observable<Boolean> = loaded.distinctUntilChanged()

  fun reset() = loaded.accept(false)

  fun update(traversal: Traversal) {
    // Once loaded, the checker is skipped and the value stays true until reset.
    loaded.accept(loaded.value == true || checker(traversal.destination))
  }

  fun setChecker(checker: (History) -> Boolean) {
    this.checker = checker
  }
}
