/*
 * Defines a five-bucket experiment whose bucket names are the lowercase names of the Behavior
 * constants, so any bucket name can be mapped back to a Behavior. ExperimentProfile receives the
 * control name as default bucket and DEFAULT_CONFIGURATION. Callers read the behavior stream and
 * use shouldShow to tell CONTROL apart from the four other variants.
 */
package com.squareup.experiments.abviz

import com.squareup.server.ExperimentsResponse.Bucket
import com.squareup.server.ExperimentsResponse.ExperimentConfig
import com.squareup.server.ExperimentsResponse.ExperimentTimestamp
import dagger.Lazy
import io.reactivex.Observable
import javax.inject.Inject

/**
 * The class and its behavior method are open, so subclasses can override the emitted Behavior.
 */
open class SquareCardOrderingInstantDigitalIssuanceExperiment @Inject constructor(
  storage: Lazy<ExperimentStorage>
) : ExperimentProfile(
  storage, defaultBucket = Behavior.CONTROL.name.lowercase(), defaultConfiguration = DEFAULT_CONFIGURATION
) {
  enum class Behavior {
    CONTROL,
    POST_IDV_ACTIVATION_SCREEN,
    PRE_IDV_ACTIVE_PAUSE_MESSAGING,
    PRE_IDV_PASSIVE_PAUSE_MESSAGING,
    POST_SHIPPING_ADDRESS_ACTIVATION_SCREEN;

    /**
     * Returns false for CONTROL only; every other constant, including ones added later, returns
     * true.
     */
    fun shouldShow(): Boolean = when (this) {
        CONTROL -> false
        else -> true
      }
  }

  open fun squareCardOrderingInstantDigitalIssuanceBehavior(): Observable<Behavior> {
    // "post_idv_activation_screen" uppercases to POST_IDV_ACTIVATION_SCREEN; a name with no
    // matching constant makes valueOf throw.
    return bucket().map { Behavior.valueOf(it.name.uppercase()) }
  }

  companion object {
    /**
     * CONTROL is the only bucket here with a nonzero last argument, 100; the other four pass 0.
     */
    val CONTROL = Bucket(3337, 8290, "control", 100)
    val POST_IDV_ACTIVATION_SCREEN =
      Bucket(3337, 8291, "post_idv_activation_screen", 0)
    val PRE_IDV_ACTIVE_PAUSE_MESSAGING =
      Bucket(3337, 8292, "pre_idv_active_pause_messaging", 0)
    val PRE_IDV_PASSIVE_PAUSE_MESSAGING =
      Bucket(3337, 8293, "pre_idv_passive_pause_messaging", 0)
    val POST_SHIPPING_ADDRESS_ACTIVATION_SCREEN =
      Bucket(3337, 8294, "post_shipping_address_activation_screen", 0)

    /**
     * Every bucket's first argument, 3337, equals the id set on this config.
     */
    val DEFAULT_CONFIGURATION: ExperimentConfig = ExperimentConfig.Builder()
      .addBucket(CONTROL)
      .addBucket(POST_IDV_ACTIVATION_SCREEN)
      .addBucket(PRE_IDV_ACTIVE_PAUSE_MESSAGING)
      .addBucket(PRE_IDV_PASSIVE_PAUSE_MESSAGING)
      .addBucket(POST_SHIPPING_ADDRESS_ACTIVATION_SCREEN)
      .setDescription(
        "Which information screen to display sellers during Square Card ordering for Instant Digital Issuance"
      )
      .setId(3337)
      .setName("square_card_ordering_instant_digital_issuance")
      .setStatus("NOT_RUNNING")
      .setUpdatedAt(ExperimentTimestamp(0))
      .setVersion("1")
      .build()
  }
}
