package com.squareup.util.rx2

import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Allows for `+=` syntax to add a disposable to a [CompositeDisposable].
 */
operator fun CompositeDisposable.plusAssign(disposable: Disposable) {
  this.add(disposable)
}

inline fun <reified T> Observable<*>.ofType(): Observable<T> = ofType(T::class.java)

inline fun <reified T> Flowable<*>.ofType(): Flowable<T> = ofType(T::class.java)

/**
 * Returns an [Observable] that emits only the non-null values emitted by the current [Observable].
 */
fun <T, U : Any> Observable<out T>.mapNotNull(func: (T) -> U?): Observable<U> {
  return concatMap { t -> func(t)?.let { Observable.just(it) } ?: Observable.empty() }
}

/**
 * Returns a [Maybe] that emits only the non-null value emitted by the current [Maybe].
 */
fun <T, U : Any> Maybe<out T>.mapNotNull(func: (T) -> U?): Maybe<U> {
  return flatMap { t -> func(t)?.let { Maybe.just(it) } ?: Maybe.empty() }
}

/**
 * Returns a [Maybe] that emits only the non-null value emitted by the current [Single].
 */
fun <T, U : Any> Single<out T>.mapNotNull(func: (T) -> U?): Maybe<U> {
  return flatMapMaybe { t -> func(t)?.let { Maybe.just(it) } ?: Maybe.empty() }
}

/**
 * Only passes an item when its class differs from the class of the previous item.
 */
fun <T : Any> Observable<T>.distinctUntilTypeChanged(): Observable<T> {
  // Items of the same class are dropped even when their values differ.
  return distinctUntilChanged { a, b -> a::class == b::class }
}

fun <T> Observable<T>.startWithLazy(block: () -> T): Observable<T> {
  // The block runs on each subscription, not when this is called.
  return startWith(Observable.fromCallable(block))
}

/**
 * Gets the value inside of the `BehaviorRelay`. It should not return null and will throw an
 * exception otherwise.
 *
 * Use with care.
 */
fun <T> BehaviorRelay<T>.requireValue(): T {
  // value is null while the relay has not yet received a value.
  return value ?: throw IllegalArgumentException("The value inside of the relay was null")
}

/**
 * Turns a source [Observable] into an [Observable] that emits a slice of the items from
 * the source [Observable] starting with a window of 1 item and will increase till the max
 * of [windowSize].
 *
 * So: `1, 1-2, 1-2-3, 2-3-4...`
 *
 * The list may not have [windowSize] elements until the source [Observable] emits enough elements.
 *
 * @param windowSize: The size of the window re-emitted each time a new item passes.
 */
fun <T : Any> Observable<T>.slidingWindow(windowSize: Int): Observable<List<T>> {
  require(windowSize > 1) { "The windowSize must be greater than 1." }
  // Wrapping each item lets scan seed itself with the first item's one-element list, which is
  // emitted as the first window.
  return map { listOf(it) }
      .scan { previousWindow, nextItem ->
        val res = previousWindow + nextItem
        // With windowSize 3, window [1, 2, 3] plus 4 gives four items, so one is dropped: [2, 3,
        // 4]. While the window is still filling, the drop count is negative and is clamped to 0.
        res.drop((res.size - windowSize).coerceAtLeast(0))
      }
}
