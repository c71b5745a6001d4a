package com.squareup.checkoutflow.core.networkprocessing

/**
 * Result response from a network request.
 * It can fail due to multiple reasons related to IP level of the network stack.
 * There can be a successful response :(may or may not contain relevant information to the request),
 * it can fail locally, in the on-device networking implementation layer.
 * Finally, they could have the request processed on a remote server cloud resource and
 * fail in the incoming request processing.
 */
internal sealed class NetworkingResult<T : NetworkingSuccessfulResponse> {
  /**
   * Only this case carries T. The Error cases extend NetworkingResult<Nothing>, which fits
   * NetworkingWorker's NetworkingResult<out T> output for any T, so one set of errors serves every
   * response type.
   */
  data class Success<T : NetworkingSuccessfulResponse>(val successfulResponse: T) :
    NetworkingResult<T>()

  /**
   * A failed networking result
   */
  sealed class Error : NetworkingResult<Nothing>() {
    /**
     * Represents the error caused by a faulty client
     */
    object ClientError : Error()

    /**
     * Represents a networking, timeout or failure from within the server processing
     * Can be retryable, and can store this information.
     */
    data class RemoteError(val retryable: Boolean) : Error()

    /**
     * Represents when Square services rejects the request
     */
    data class Rejected(val title: String, val message: String) : Error()
  }
}
