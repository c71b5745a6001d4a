/*
 * Defines the IPOS skip-onboarding experiment as a two-bucket default config plus a stream that
 * maps the stored bucket to a Behavior. The control name is lowercased to match the lowercase
 * bucket names, and bucket names are uppercased to find the enum constant.
 */
package com.squareup.experiments.abviz

import com.squareup.server.ExperimentsResponse.Bucket
import com.squareup.server.ExperimentsResponse.ExperimentConfig
import com.squareup.server.ExperimentsResponse.ExperimentTimestamp
import dagger.Lazy
import io.reactivex.Observable
import java.util.Locale
import javax.inject.Inject

class IposSkipOnboardingProductionExperiment @Inject constructor(
  storage: Lazy<ExperimentStorage>
) : ExperimentProfile(
    storage,
    Behavior.CONTROL.name.lowercase(Locale.getDefault()),
    DEFAULT_CONFIGURATION
) {

  enum class Behavior {
    CONTROL,
    TEST;

    /**
     * Every behavior other than CONTROL, which here means only TEST, skips onboarding.
     */
    fun shouldSkip(): Boolean = this != CONTROL
  }

  /**
   * A bucket name without a matching constant makes valueOf throw, and that surfaces as an error
   * on this stream.
   */
  fun iposSkipOnboardingBehavior(): Observable<Behavior> = bucket().map { bucket ->
    Behavior.valueOf(bucket.name.uppercase(Locale.getDefault()))
  }

  companion object {
    val TEST = Bucket(
        3203,
        7987,
        "test",
        50
    )
    val CONTROL = Bucket(
        3203,
        7986,
        "control",
        50
    )
    val DEFAULT_CONFIGURATION: ExperimentConfig = ExperimentConfig.Builder()
        .addBucket(CONTROL)
        .addBucket(TEST)
        .setDescription("Skip most of onboarding on IPOS")
        .setId(3203)
        .setName("ipos_skip_onboarding")
        .setStatus("NOT_RUNNING")
        .setUpdatedAt(ExperimentTimestamp(0))
        .setVersion("1")
        .build()
  }
}
