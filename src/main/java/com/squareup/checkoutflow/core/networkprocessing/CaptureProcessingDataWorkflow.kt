package com.squareup.checkoutflow.core.networkprocessing

import javax.inject.Inject

/**
 * Delegate capture request processing to the generic implementation of
 * [NetworkProcessingDataWorkflow] with the appropriate [CaptureSuccessfulResponse] type
 */
internal class CaptureProcessingDataWorkflow @Inject constructor() :
  CaptureDataWorkflow,
  NetworkProcessingDataWorkflow<CaptureSuccessfulResponse> by RealNetworkProcessingDataWorkflow()
