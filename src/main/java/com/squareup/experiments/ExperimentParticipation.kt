package com.squareup.experiments

/**
 * Represents the [ParticipationStatus] of an experiment class, together with the
 * experiment name when one is known.
 */
data class ExperimentParticipation(
  val experimentClass: Class<*>,
  val experimentName: String?,
  val participationStatus: ParticipationStatus
)
