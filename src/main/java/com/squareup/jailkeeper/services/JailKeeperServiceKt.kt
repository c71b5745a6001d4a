@file:JvmName("JailKeeperServiceKt")

package com.squareup.jailkeeper.services

import io.reactivex.Completable

/**
 *  Helper function that executes [JailKeeperService.preload] on a given list of [JailKeeperService].
 *
 *  @return The merged Completable of all preloads
 */
fun Iterable<JailKeeperService>.preloadAll(): Completable = Completable.merge(map { it.preload() })
/**
 *  Helper function that executes [JailKeeperService.reload] on a given list of [JailKeeperService].
 *
 *  @return A Completable that completes when all reloads are finished
 */
fun Iterable<JailKeeperService>.reloadAll(): Completable = Completable.merge(map { it.reload() })
