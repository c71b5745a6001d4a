package com.squareup.util.rx2

import android.view.View
import android.view.View.OnAttachStateChangeListener
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

private class AttachedDisposables : OnAttachStateChangeListener {
  val disposable = CompositeDisposable()

  /**
   * Holds factories for disposables. The disposables are only created once the view is attached
   * to the window, after which the factories are dropped.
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
    // Factories run only on the first attach. After a detach, a re-attach creates nothing new.
    factories.clear()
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
