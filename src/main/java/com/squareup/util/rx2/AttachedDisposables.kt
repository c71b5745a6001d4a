package com.squareup.util.rx2

import android.view.View
import android.view.View.OnAttachStateChangeListener
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

private class AttachedDisposables : OnAttachStateChangeListener {
  val disposable = CompositeDisposable()

  /**
   * Holds factories for disposables. The disposables are created each time the view is attached
   * to the window; the factories are kept so a re-attach subscribes again.
   */
  private val disposableFactories: MutableList<() -> Disposable> by lazy {
    ArrayList<() -> Disposable>(0)
  }

  operator fun plusAssign(disposableFactory: () -> Disposable) {
    disposableFactories.add(disposableFactory)
  }

  override fun onViewAttachedToWindow(v: View) {
    val factories = disposableFactories
    factories.forEach {
      disposable.plusAssign(it())
    }
  }

  override fun onViewDetachedFromWindow(v: View) {
    // clear(), unlike dispose(), leaves the composite usable for disposables added later.
    disposable.clear()
  }

  /**
   * Clears all subscriptions and subscription factories.
   */
  fun clearAllDisposables() {
    disposableFactories.clear()
    disposable.clear()
  }
}
