/*
 * Resolves which Bran payment prompt behavior to show by combining a feature flag with the stored
 * experiment bucket. When the flag is off, the result is CLASSIC and the bucket is never read.
 * When the flag is on, the bucket name is upper-cased and mapped onto the Behavior enum. The
 * blocking getter turns errors into CLASSIC and also passes CLASSIC as the blocking default.
 */
package com.squareup.experiments.abviz

import com.squareup.server.ExperimentsResponse.Bucket
import com.squareup.server.ExperimentsResponse.ExperimentConfig
import com.squareup.server.ExperimentsResponse.ExperimentTimestamp
import com.squareup.settings.server.Features
import com.squareup.settings.server.Features.Feature.USE_BRAN_PAYMENT_PROMPT_VARIATIONS_EXPERIMENT
import com.squareup.util.rx2.Rx2BlockingSupport
import dagger.Lazy
import io.reactivex.Observable
import java.util.Locale

open class BranPaymentPromptVariationsExperiment(
  storage: Lazy<ExperimentStorage>,
  private val features: Features
) : ExperimentProfile(
    storage,
    Behavior.CLASSIC.name,
    DEFAULT_CONFIGURATION
) {

  /**
   * Blocks for a behavior. A bucket name with no matching enum constant makes valueOf throw, and
   * onErrorReturn turns that into CLASSIC.
   */
  fun getBranPaymentPromptVariationsBehavior(): Behavior {
    return onPaymentPromptVariationBehavior().onErrorReturn { Behavior.CLASSIC }.let {
      Rx2BlockingSupport.getValueOrDefault(
          it,
          Behavior.CLASSIC
      )
    }
  }

  private fun onPaymentPromptVariationBehavior(): Observable<Behavior> {
    return features.featureEnabled(USE_BRAN_PAYMENT_PROMPT_VARIATIONS_EXPERIMENT)
        .flatMap { useExperiment ->
          if (useExperiment) {
            // For example, the bucket name "video" upper-cases to VIDEO. Locale.US keeps this
            // mapping independent of the device locale.
            bucket().map { bucket -> Behavior.valueOf(bucket.name.uppercase(Locale.US)) }
          } else {
            Observable.just(Behavior.CLASSIC)
          }
        }
  }

  enum class Behavior {
    CLASSIC, VIDEO, STATIC
  }

  companion object {
    private val CLASSIC = Bucket(
        3177,
        7933,
        "CLASSIC",
        33
    )

    private val VIDEO = Bucket(
        3177,
        7934,
        "VIDEO",
        33
    )

    private val STATIC = Bucket(
        3177,
        7935,
        "STATIC",
        33
    )
    /**
     * There are three buckets under experiment 3177, and their names equal the Behavior constants,
     * so valueOf succeeds for each default bucket.
     */
    val DEFAULT_CONFIGURATION: ExperimentConfig = ExperimentConfig.Builder()
        .addBucket(CLASSIC)
        .addBucket(VIDEO)
        .addBucket(STATIC)
        .setDescription("Test different Bran payment prompts to find what works best for customers.")
        .setId(3177)
        .setName("bran_payment_prompt_variations")
        .setStatus("RUNNING")
        .setUpdatedAt(ExperimentTimestamp(0))
        .setVersion("3")
        .build()
  }
}
