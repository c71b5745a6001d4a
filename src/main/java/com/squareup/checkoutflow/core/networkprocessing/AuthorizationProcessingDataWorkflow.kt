package com.squareup.checkoutflow.core.networkprocessing

import javax.inject.Inject

/**
 * Delegate authorization request processing to the generic implementation of
 * [NetworkProcessingDataWorkflow] with the appropriate [AuthorizationSuccessfulResponse] type
 */
internal class AuthorizationProcessingDataWorkflow @Inject constructor() :
  AuthorizationDataWorkflow,
  NetworkProcessingDataWorkflow<AuthorizationSuccessfulResponse> by RealNetworkProcessingDataWorkflow()
