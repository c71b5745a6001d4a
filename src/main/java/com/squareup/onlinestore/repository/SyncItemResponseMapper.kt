package com.squareup.onlinestore.repository

import io.reactivex.functions.Function
import retrofit2.Response

/**
 * Maps a call to sync an item to a boolean that returns true when sync succeeded.
 */
object SyncItemResponseMapper : Function<Response<Void>, Boolean> {
  /**
   * Only 204 counts; other 2xx codes such as 200 map to false.
   */
  override fun apply(it: Response<Void>): Boolean {
    // 204 No Content
    return it.code() == 204
  }
}
