package com.squareup.checkoutflow.core.networkprocessing

/**
 * The props required for a NetworkProcessing workflow.
 */
internal data class NetworkProcessingProps<T : NetworkingSuccessfulResponse>(
  val networkingWorker: NetworkingWorker<T>
)
