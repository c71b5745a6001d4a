/*
 * Singleton ExperimentsClient that answers NoChange for any experiment class, whatever E is, so
 * callers keep their default behavior.
 */
package com.squareup.experiments.config

import com.squareup.experiments.ExperimentBehavior
import com.squareup.experiments.ExperimentEvent
import com.squareup.experiments.ExperimentsClient

/**
 * [ExperimentsClient] that never changes behavior and ignores tracked events.
 */
object NoopExperimentsClient : ExperimentsClient {
    override fun <E> getExperimentBehavior(experimentClass: Class<E>): ExperimentBehavior<E> {
        return ExperimentBehavior.NoChange
    }

    /**
     * Empty body: every event is dropped, and nothing is stored or sent.
     */
    override fun trackEvent(event: ExperimentEvent) {
    }
}
