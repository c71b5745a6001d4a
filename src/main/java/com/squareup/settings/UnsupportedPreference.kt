/*
 * Implements every Preference method by forwarding it to a delegate obtained from
 * Objects.allMethodsThrowUnsupportedOperation with the constructor message. The class holds no
 * value, key or state of its own, so every result or failure comes from that delegate.
 */
package com.squareup.settings

import androidx.annotation.CheckResult
import androidx.annotation.NonNull
import com.f2prateek.rx.preferences2.Preference
import com.squareup.util.Objects
import io.reactivex.Observable
import io.reactivex.functions.Consumer

/**
 * A `Preference` that throws [UnsupportedOperationException] for every method when called.
 */
class UnsupportedPreference<T : Any> @JvmOverloads constructor(message: String? = "") : Preference<T> {
  private val delegate: Preference<T> = Objects.allMethodsThrowUnsupportedOperation(Preference::class.java, message) as Preference<T>

  /** @see Preference.asConsumer */
  @CheckResult @NonNull
  override fun asConsumer(): Consumer<in T> {
    return delegate.asConsumer()
  }

  /** @see Preference.asObservable */
  @CheckResult @NonNull
  override fun asObservable(): Observable<T> {
    return delegate.asObservable()
  }

  /** @see Preference.defaultValue */
  @NonNull
  override fun defaultValue(): T {
    return delegate.defaultValue()
  }

  /** @see Preference.delete */
  override fun delete() {
    delegate.delete()
  }

  /** @see Preference.get */
  @NonNull
  override fun get(): T {
    return delegate.get()
  }

  /** @see Preference.isSet */
  override fun isSet(): Boolean {
    return delegate.isSet()
  }

  /** @see Preference.key */
  @NonNull
  override fun key(): String {
    return delegate.key()
  }

  /** @see Preference.set */
  override fun set(@NonNull value: T) {
    delegate.set(value)
  }
}
