package com.squareup.experiments

/**
 * Result of an experiment lookup; only Variant carries data, so the other cases are shared
 * singletons.
 */
sealed class ParticipationStatus {
  /**
   * The variant name for an Experiment.
   */
  data class Variant(val variantName: String) : ParticipationStatus()

  /**
   * The experiment is excluded for the customer.
   */
  object Excluded : ParticipationStatus()

  /**
   * The experiment is not registered.
   */
  object NotRegistered : ParticipationStatus()

  /**
   * Status was unavailable for the experiment.
   */
  object NotAvailable : ParticipationStatus()
}
