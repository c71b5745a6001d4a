package com.squareup.checkoutflow.core.networkprocessing

import shadow.com.squareup.workflow.Worker

/**
 * Interface declaring a network worker. This will eventually be implemented on device
 * with required business logic and wired with with on device implementation for API services handling.
 */
internal interface NetworkingWorker<T : NetworkingSuccessfulResponse> :
  Worker<NetworkingResult<out T>>
