package com.squareup.experiments.abviz

import com.squareup.server.ExperimentsResponse.Bucket
import io.reactivex.Observable

/**
 * Test storage that assigns one fixed bucket to every experiment.
 */
class MockExperimentStorage(controlBucketName : String) : ExperimentStorage {

  /**
   * By default, the bucket is a control [Bucket] with the given name.
   */
  var bucket = Bucket(0, 0, controlBucketName, 0)

  /**
   * Emits bucket as it is when this is called, whatever experiment is passed, including null.
   */
  override fun assignedBucket(experiment: ExperimentProfile?): Observable<Bucket> {
    return Observable.just(bucket)
  }
}
