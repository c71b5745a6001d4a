/*
 * Broadcasts configure-item screen events to subscribers through one relay. The price and detail
 * methods each push their matching singleton event into the relay, and listeners receive them from
 * the read-only stream returned by observe().
 */
package com.squareup.configure.item

import com.jakewharton.rxrelay2.PublishRelay
import com.squareup.configure.item.ConfigureItemScreenEvent.DetailCancelled
import com.squareup.configure.item.ConfigureItemScreenEvent.DetailCommitted
import com.squareup.configure.item.ConfigureItemScreenEvent.DetailDeleted
import com.squareup.configure.item.ConfigureItemScreenEvent.DetailStarted
import com.squareup.configure.item.ConfigureItemScreenEvent.DetailUncomped
import com.squareup.configure.item.ConfigureItemScreenEvent.PriceCancelled
import com.squareup.configure.item.ConfigureItemScreenEvent.PriceCommitted
import com.squareup.configure.item.ConfigureItemScreenEvent.PriceStarted
import com.squareup.dagger.ActivityScope
import com.squareup.dagger.SingleIn
import io.reactivex.Observable
import io.reactivex.annotations.CheckReturnValue
import javax.inject.Inject

/**
 * Scoped once per activity, so every class injecting it within that activity shares one relay and
 * one set of subscribers.
 */
@SingleIn(ActivityScope::class)
class ConfigureItemScreenEventNotifier @Inject constructor() {
  /**
   * A PublishRelay keeps no past value, so subscribers get only events accepted after they
   * subscribe, and it never emits completion or an error.
   */
  private val eventRelay: PublishRelay<ConfigureItemScreenEvent> =
    PublishRelay.create<ConfigureItemScreenEvent>()

  /**
   * hide() returns a plain Observable, so callers can listen but cannot cast it back to push
   * events.
   */
  @CheckReturnValue
  fun observe(): Observable<ConfigureItemScreenEvent> = eventRelay.hide()

  fun priceStarted() = eventRelay.accept(PriceStarted)
  fun priceCancelled() = eventRelay.accept(PriceCancelled)
  fun priceCommitted() = eventRelay.accept(PriceCommitted)

  fun detailStarted() = eventRelay.accept(DetailStarted)
  fun detailCancelled() = eventRelay.accept(DetailCancelled)
  fun detailUncomped() = eventRelay.accept(DetailUncomped)
  fun detailDeleted() = eventRelay.accept(DetailDeleted)
  fun detailCommitted() = eventRelay.accept(DetailCommitted)
}
