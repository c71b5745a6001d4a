/*
 * Rebuilds each request with the injected Connect version added under Square-Version and continues
 * the chain with that copy.
 */
package com.squareup.http.interceptor

import com.squareup.http.ConnectVersion
import javax.inject.Inject
import shadow.okhttp3.Interceptor
import shadow.okhttp3.Response

/**
 * Adds the Connect API version header to every outgoing request.
 */
class ConnectVersionHeaderInterceptor @Inject constructor(
  @ConnectVersion
  private val version: String
) : Interceptor {

  override fun intercept(chain: Interceptor.Chain): Response {
    // addHeader appends, so an existing header of that name is kept alongside this one.
    val request = chain.request()
        .newBuilder()
        .addHeader(CONNECT_VERSION_HEADER, version)
        .build()
    return chain.proceed(request)
  }

  companion object {
    const val CONNECT_VERSION_HEADER = "Square-Version"
  }
}
