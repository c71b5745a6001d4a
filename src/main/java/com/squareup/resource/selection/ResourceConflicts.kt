/*
 * Groups one itemization's conflict checks and flags whether any check confirmed a conflict or
 * failed.
 */
package com.squareup.resource.selection

import com.squareup.protos.client.bills.Itemization

data class ResourceConflicts(
  val itemization: Itemization,
  val conflicts: List<ResourceConflict>
) {
  /**
   * Unknown entries count toward neither flag.
   */
  val hasConflicts = conflicts.any { it is ResourceConflict.Result && it.conflict }

  val networkIssue = conflicts.any { it is ResourceConflict.RequestFailed }
}
