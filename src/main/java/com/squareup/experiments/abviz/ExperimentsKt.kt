/*
 * Helpers that pick an experiment by server environment and check whether the current bucket
 * differs from the control bucket.
 */
@file:JvmName("ExperimentsKt")

package com.squareup.experiments.abviz

import com.squareup.http.Endpoints
import com.squareup.http.Server
import io.reactivex.Observable
import java.util.Locale

/**
 * Returns [productionExperiment] when [server] points at production,
 * otherwise [stagingExperiment].
 */
fun chooseExperiment(
  server: Server,
  productionExperiment: ExperimentProfile,
  stagingExperiment: ExperimentProfile
): ExperimentProfile = when (Endpoints.getServerFromUrl(server.url)) {
  Endpoints.Server.PRODUCTION -> productionExperiment
  else -> stagingExperiment
}

/**
 * Lowercases the bucket name before comparing it with controlBucketName(), so any other bucket,
 * such as "test", emits true.
 */
fun ExperimentProfile.inTestBucket(): Observable<Boolean> =
    this.bucket().map { bucket ->
      bucket.name.lowercase(Locale.US) != controlBucketName()
    }
