package com.squareup.jailkeeper.services

import io.reactivex.Completable

/**
 *  An implementation of [JailKeeperService] should perform work on single data source to ensure it
 *  is "ready" to be used by a point of sale device.
 */
interface JailKeeperService {
  /**
   *  Prepares the data source.
   *
   *  @return A Completable for the preload work
   */
  fun preload(): Completable

  /**
   *  Reloads the data source. Completes immediately by default.
   *
   *  @return A Completable that completes when reload() is finished
   */
  fun reload(): Completable = Completable.complete()
}
