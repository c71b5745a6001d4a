/*
 * Defines a staging experiment with two buckets, control and test, whose names are the lowercase
 * names of the Behavior constants. ExperimentProfile gets the control name as default bucket and
 * DEFAULT_CONFIGURATION, and iposSkipOnboardingBehavior turns each bucket from bucket() back into
 * a Behavior.
 */
package com.squareup.experiments.abviz

import com.squareup.server.ExperimentsResponse
import dagger.Lazy
import io.reactivex.Observable
import javax.inject.Inject

/**
 * Staging experiment for skipping IDV on IPOS.
 */
class IposSkipOnboardingStagingExperiment @Inject constructor(
  storage: Lazy<ExperimentStorage>
) : ExperimentProfile(storage, defaultBucket = Behavior.CONTROL.name.lowercase(), DEFAULT_CONFIGURATION) {

  enum class Behavior {
      CONTROL,
      TEST;
      /**
       * Only CONTROL returns false; TEST and any later constant fall into else and return true.
       */
      fun shouldSkip() = when(this) {
        CONTROL -> false
        else -> true
      }
  }

  fun iposSkipOnboardingBehavior(): Observable<Behavior> {
    // Uppercasing "test" yields TEST; an unmatched name makes valueOf throw inside map.
    return bucket().map { Behavior.valueOf(it.name.uppercase()) }
  }

  companion object {
    /* ktlint-disable max-line-length */
    val CONTROL =
      ExperimentsResponse.Bucket(2199, 5355, "control", 50)
    val TEST =
      ExperimentsResponse.Bucket(2199, 5356, "test", 50)
    val DEFAULT_CONFIGURATION: ExperimentsResponse.ExperimentConfig = ExperimentsResponse.ExperimentConfig.Builder()
          .addBucket(CONTROL)
          .addBucket(TEST)
          .setDescription("Skip IDV on IPOS")
          .setId(2199)
          .setName("ipos_skip_onboarding")
          .setStatus("NOT_RUNNING")
          .setUpdatedAt(ExperimentsResponse.ExperimentTimestamp(0)).setVersion("1").build()
    /* ktlint-enable max-line-length */
    }
}
