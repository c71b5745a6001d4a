package com.squareup.ui.crm.edit

import io.reactivex.Single
import kotlinx.coroutines.rx2.await

/**
 * Awaits the result of [single], which must not be null.
 */
class AwaitSingleWorker<T : Any>(
  private val single: Single<out T?>
) {
  suspend fun await(): T {
    // A null result throws NullPointerException instead of being returned.
    return single.await()!!
  }
}
