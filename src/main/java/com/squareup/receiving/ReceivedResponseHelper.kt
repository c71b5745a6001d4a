package com.squareup.receiving

import java.io.IOException
import java.lang.reflect.Type

import shadow.okhttp3.ResponseBody
import shadow.retrofit2.Response
import shadow.retrofit2.Retrofit

object ReceivedResponseHelper {
  /**
   * Maps the [Response] returned by [callBlock] to a [ReceivedResponse].
   *
   * [callBlock] is invoked on the calling thread, therefore it blocks.
   *
   * @param retrofit [Retrofit] required to extract a converter if there is
   *  an error object embedded in the response body.
   * @param type [Type] of the error response added in the case of errors.
   * @param annotations Array of [Annotation] indicating the type of the error object expected.
   * @param isSuccessful Predicate deciding whether a successful body is accepted or rejected.
   * @param callBlock A lambda that makes a call to the Retrofit interface.
   */
  fun <T> receiveFromRetrofit(
    retrofit: Retrofit,
    type: Type,
    annotations: Array<Annotation>,
    isSuccessful: (T) -> Boolean,
    callBlock: () -> Response<T>
  ): ReceivedResponse<T> {
    // Only IOException is mapped to NetworkError. A null success body, a non-HTTP-error status or
    // any other exception thrown by callBlock reaches the caller.
    return try {
      val response = callBlock.invoke()
      // Retrofit counts 2xx as successful. A 204 with no body fails the requireNotNull check
      // below.
      if (response.isSuccessful) {
        ReceivedResponse.accept(
          isSuccessful,
          requireNotNull(response.body()) {
            "The body should not be null. " +
              "If it's nullable, then consider using Optional for your response type."
          }
        )
      } else {
        // Every non-2xx response goes here, so a 1xx or 3xx status throws IllegalArgumentException
        // instead of returning.
        fromUnsuccessfulResponse(response, retrofit, type, annotations)
      }
    } catch (e: IOException) {
      ReceivedResponse.Error.NetworkError
    }
  }

  /**
   * Returns a [ReceivedResponse.Error] that matches the failed [Response].
   *
   * It is guaranteed to be one of the error types. Guide to how responses are mapped:
   *
   * | Response code                 | Error kind               | Body                                   |
   * | ---                           | ---                      | ---                                    |
   * | 401 NOT AUTHORISED            | SessionExpired<error>    | parses a client error object           |
   * | 408 REQUEST TIMEOUT           | NetworkError             | n/a                                    |
   * | 429 TOO MANY REQUESTS         | NetworkError             | n/a                                    |
   * | other 4xx                     | ClientError<error, code> | parses a client error object           |
   * | 5xx and above                 | ServerError<code>        | n/a                                    |
   * | 1xx, 2xx, 3xx                 | exception                | --                                     |
   */
  fun <T> fromUnsuccessfulResponse(
    response: Response<T>,
    retrofit: Retrofit,
    type: Type,
    annotations: Array<Annotation>
  ): ReceivedResponse.Error<T> {
    // Branches match top-down. 401, 408 and 429 must stay above the 400..499 range or they would
    // become ClientError.
    return when (response.code()) {
      401 -> ReceivedResponse.Error.SessionExpired(tryToReadErrorBody(response, retrofit, type, annotations))
      408 -> ReceivedResponse.Error.NetworkError
      // Rate limiting is reported like a timeout and carries no body.
      429 -> ReceivedResponse.Error.NetworkError
      in 500..Int.MAX_VALUE -> ReceivedResponse.Error.ServerError(response.code())
      in 400..499 -> ReceivedResponse.Error.ClientError(
        tryToReadErrorBody(response, retrofit, type, annotations),
        response.code()
      )
      else -> throw IllegalArgumentException("Unexpected HTTP status: " + response.code())
    }
  }

  /**
   * Returns null when there is no error body or when conversion throws for any reason. A malformed
   * error body still yields SessionExpired or ClientError, but with a null payload.
   */
  private fun <T> tryToReadErrorBody(
    response: Response<*>?,
    retrofit: Retrofit,
    type: Type,
    annotations: Array<Annotation>
  ): T? {
    return try {
      // The error body is only read here, and only for 401 and other 4xx codes.
      val body = response?.errorBody()
      if (body != null) retrofit.responseBodyConverter<T>(
        type,
        annotations
      ).convert(body) else null
    } catch (ignored: Exception) {
      null
    }
  }
}
