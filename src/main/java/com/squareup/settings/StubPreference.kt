/*
 * Fixed-value Preference: every value read returns the constructor value, and writes and deletes
 * do nothing. Its observable emits that value once and then completes.
 */
package com.squareup.settings

import com.f2prateek.rx.preferences2.Preference
import io.reactivex.Observable
import io.reactivex.functions.Consumer

/** A Preference backed by a value whose updates are ignored. */
class StubPreference<T : Any>(private val value: T) : Preference<T> {
  override fun key() = ""
  /**
   * Reports unset even though get always returns a value.
   */
  override fun isSet() = false
  override fun defaultValue() = value
  override fun get() = defaultValue()
  override fun set(value: T) {}
  override fun asObservable(): Observable<T> = Observable.just(defaultValue())
  override fun asConsumer(): Consumer<T> = Consumer { }
  override fun delete() {}
}
