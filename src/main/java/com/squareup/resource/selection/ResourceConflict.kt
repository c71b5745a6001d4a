package com.squareup.resource.selection

import com.squareup.resource.selection.ResourceAvailabilityModels.ResourceViewModel

/**
 * Outcome of one conflict check. Only Result carries a yes/no answer; Unknown and RequestFailed
 * both give no answer, but only RequestFailed counts as a network issue.
 */
sealed class ResourceConflict {
  abstract val index: Int
  abstract val resourceViewModel: ResourceViewModel

  /** A result was received. Indicates whether a conflict exists. */
  data class Result(
    override val index: Int,
    override val resourceViewModel: ResourceViewModel,
    val conflict: Boolean
  ) : ResourceConflict()

  /** Unable to check for conflicts at the time. */
  data class Unknown(
    override val index: Int,
    override val resourceViewModel: ResourceViewModel
  ) : ResourceConflict()

  /** Attempt to resolve conflict has failed. */
  data class RequestFailed(
    override val index: Int,
    override val resourceViewModel: ResourceViewModel
  ) : ResourceConflict()
}
