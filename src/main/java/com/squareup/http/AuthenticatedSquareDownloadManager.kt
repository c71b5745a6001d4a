/*
 * Builds download requests against the configured server URL and, on enqueue, adds the session
 * token as an Authorization header before passing them to Android's DownloadManager. A request
 * from request carries no header until it goes through enqueue.
 */
package com.squareup.http

import android.app.DownloadManager
import android.net.Uri
import com.squareup.api.SessionIdPII
import javax.inject.Inject
import javax.inject.Provider

/**
 * [SquareDownloadManager] that authenticates its requests with the seller's session.
 */
class AuthenticatedSquareDownloadManager @Inject constructor(
  private val androidDownloadManager: DownloadManager,
  @SessionIdPII private val sessionTokenProvider: Provider<String?>,
  private val server: Server
) : SquareDownloadManager {
  override fun enqueue(request: DownloadManager.Request): Long {
    // With no token, the request is enqueued without the header.
    sessionTokenProvider.get()?.let { token ->
      request.addRequestHeader(
          AuthorizationHeaders.AUTHORIZATION_HEADER,
          AuthorizationHeaders.authorizationHeaderValueFrom(token))
    }

    return androidDownloadManager.enqueue(request)
  }

  override fun request(encodedPath: String): DownloadManager.Request {
    return DownloadManager.Request(Uri.parse(server.url).buildUpon()
        .appendEncodedPath(encodedPath)
        .build())
  }
}
