/*
 * Builds and parses Authorization header values: session tokens use the "Session " prefix, and
 * other values can be wrapped with the Bearer scheme.
 */
package com.squareup.http

import kotlin.jvm.JvmStatic
import kotlin.text.startsWith
import kotlin.text.substringAfter

object AuthorizationHeaders {
  @JvmField
  val AUTHORIZATION_HEADER = "Authorization"
  private val AUTHORIZATION_PREFIX = "Session "
  private val AUTHORIZATION_TYPE_BEARER = "Bearer"

  @JvmStatic
  fun authorizationHeaderValueFrom(sessionToken: String): String {
    return "$AUTHORIZATION_PREFIX$sessionToken"
  }

  @JvmStatic
  fun sessionTokenFromAuthorizationHeader(header: String): String? {
    // Headers without the exact, case-sensitive prefix yield null; "Session abc" yields "abc".
    return if (header.startsWith(AUTHORIZATION_PREFIX)) {
      header.substringAfter(AUTHORIZATION_PREFIX)
    } else {
      null
    }
  }

  fun bearerAuthorizationHeaderValue(value: String): String {
    return "$AUTHORIZATION_TYPE_BEARER $value"
  }
}
