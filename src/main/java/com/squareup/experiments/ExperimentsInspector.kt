package com.squareup.experiments

/**
 * Lists server experiments and recorded participations for inspecting current experiment state.
 */
interface ExperimentsInspector {
  /**
   * Returns the latest experiments.
   */
  fun latestExperiments(): List<RawExperiment>

  /**
   * Returns the experiments which have been participated in.
   */
  fun participatedExperiments(): List<ExperimentParticipation>
}
