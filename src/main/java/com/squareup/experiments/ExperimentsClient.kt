package com.squareup.experiments

/**
 * ExperimentsClient is the client interface used to interact with managed
 * experiments and track events.
 */
interface ExperimentsClient {
  /**
   * Returns the behavior of the experiment for [experimentClass].
   */
  fun <E> getExperimentBehavior(experimentClass: Class<E>): ExperimentBehavior<E>

  /**
   * Tracks a user [event].
   */
  fun trackEvent(event: ExperimentEvent)
}
