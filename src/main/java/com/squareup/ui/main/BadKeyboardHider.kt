package com.squareup.ui.main

import android.view.View
import com.squareup.dagger.ActivityScope
import com.squareup.dagger.SingleIn
import com.squareup.util.Views
import javax.inject.Inject

/**
 * Holds on to the root view so the soft keyboard can be hidden from code
 * that has no view of its own.
 */
@SingleIn(ActivityScope::class)
@Deprecated("Just don't, go find a view and do it from there.")
class BadKeyboardHider @Inject constructor() {
  private var view: View? = null

  fun takeView(view: View) {
    this.view = view
  }

  /**
   * Identity check: a late drop of an old root view must not clear a newer view taken since then.
   */
  fun dropView(view: View) {
    if (view === this.view) this.view = null
  }

  /**
   * Does nothing when no view is held.
   */
  fun hideSoftKeyboard() {
    view?.let { Views.hideSoftKeyboard(it) }
  }
}
