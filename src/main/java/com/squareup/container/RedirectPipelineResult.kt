package com.squareup.container

import flow.Traversal

/**
 * Value object that contains the result of calling (or not calling) all of the redirect pipelines.
 */
data class RedirectPipelineResult(
  val traversal: Traversal,
  val redirected: Boolean,
  val redirectStepLog: String = ""
)
