package com.squareup.onlinestore.repository

import io.reactivex.functions.Function
import retrofit2.Response

/**
 * Any other status code, including 200, maps to false.
 */
internal object DeletePayLinkIsNoContent : Function<Response<Void>, Boolean> {
  override fun apply(it: Response<Void>): Boolean {
    // 204 No Content signals a successful delete.
    return it.code() == 204
  }
}
